/*
 * Inflates a layout holding a single icon and provides ways to end its animations. stopAnimation
 * clears and resets rotateAnimation when one is set, and always hides the icon. Detaching from the
 * window cancels animatorSet when it is set and running or started.
 */
package com.obnelio.wifi.view;

import android.animation.AnimatorSet;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennora.LogUtil;
import com.obnelio.wifi.R;

public class FindWifiFab extends RelativeLayout {
    private AnimatorSet animatorSet;
    private ImageView icon;
    private RotateAnimation rotateAnimation;


    public FindWifiFab(Context context) {
        super(context);
        initView(context);
    }

    public FindWifiFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FindWifiFab(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.cf, this);
        icon = (ImageView) findViewById(R.id.nh);
    }


    /**
     * Clearing the view's animation before cancel and reset stops it from drawing further frames;
     * the icon ends up gone either way.
     */
    public void stopAnimation() {
        LogUtil.logDebug("stopAnim");
        if (rotateAnimation != null) {
            LogUtil.logDebug("not null");
            icon.clearAnimation();
            rotateAnimation.cancel();
            rotateAnimation.reset();
            icon.setVisibility(View.GONE);
        }
        icon.setVisibility(View.GONE);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling on detach stops the set from animating views that are no longer on screen.
        if (animatorSet != null) {
            if (animatorSet.isRunning() || animatorSet.isStarted()) {
                animatorSet.cancel();
            }

        }
    }
}
