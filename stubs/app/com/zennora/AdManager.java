/*
 * Stand-in for the ad network's SDK (an outside ad service, not rebuilt here): it keeps the
 * requested configuration and loads no ad, so the listener is never called and the callers show
 * their own fallback views.
 */
package com.zennora;

import android.content.Context;
import android.view.ViewGroup;

public class AdManager {
    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void loadAd(Context context, AdConfig config, AdListener listener) {
        LogUtil.logDebugWithTag("ad", "no ad for " + config.placement);
    }

    public static class AdConfig {
        final String placement;

        AdConfig(String placement) {
            this.placement = placement;
        }

        public static class AdConfigBuilder {
            private final String placement;

            public AdConfigBuilder(Context context, String placement) {
                this.placement = placement;
            }

            public AdConfigBuilder setEnabled(boolean enabled) {
                return this;
            }

            public AdConfigBuilder setShowClose(boolean showClose) {
                return this;
            }

            public AdConfigBuilder setContainer(ViewGroup container) {
                return this;
            }

            public AdConfigBuilder setSize(int width, int height) {
                return this;
            }

            public AdConfigBuilder setViewBuilder(AdViewBuilder viewBuilder) {
                return this;
            }

            public AdConfig build() {
                return new AdConfig(placement);
            }
        }
    }
}
