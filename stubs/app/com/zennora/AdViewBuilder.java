/*
 * Stand-in for the ad network's native-ad view binder (an outside ad service, not rebuilt here):
 * it only keeps the view ids it is given.
 */
package com.zennora;

import android.content.Context;
import android.util.SparseIntArray;

public class AdViewBuilder {
    private final SparseIntArray ids = new SparseIntArray();

    public AdViewBuilder(Context context) {
    }

    private AdViewBuilder put(int part, int id) {
        ids.put(part, id);
        return this;
    }

    public AdViewBuilder setLayoutId(int id) {
        return put(0, id);
    }

    public AdViewBuilder setTitleId(int id) {
        return put(1, id);
    }

    public AdViewBuilder setIconId(int id) {
        return put(2, id);
    }

    public AdViewBuilder setDescriptionId(int id) {
        return put(3, id);
    }

    public AdViewBuilder setImageId(int id) {
        return put(4, id);
    }

    public AdViewBuilder setActionId(int id) {
        return put(5, id);
    }

    public AdViewBuilder setChoicesId(int id) {
        return put(6, id);
    }

    public AdViewBuilder setRatingId(int id) {
        return put(7, id);
    }

    public AdViewBuilder setSponsorId(int id) {
        return put(8, id);
    }

    public AdViewBuilder setCloseId(int id) {
        return put(9, id);
    }

    public AdViewBuilder setBadgeId(int id) {
        return put(10, id);
    }
}
