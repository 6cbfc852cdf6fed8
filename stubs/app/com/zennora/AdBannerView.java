/*
 * Stand-in for the ad network's fallback banner (an outside ad service, not rebuilt here): a
 * plain labelled box.
 */
package com.zennora;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdBannerView extends TextView {
    public AdBannerView(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setMinHeight(CommonUtils.dpToPx(context, 50));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
    }
}
