/*
 * Draws three concentric rings whose radius and fade come from one shared phase. A linear,
 * endlessly repeating 3 second animator sweeps that phase from 0 to 1. Each ring is offset by a
 * third of the cycle, so a new ring leaves the centre every second. Starting twice keeps one
 * animator.
 */
package com.obnelio.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The radar's rings: three circles that grow from the centre and fade, over and over while
 * running. startScanAnimation() starts the waves, stopScanAnimation() stops them.
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    /**
     * Read by every draw, whether or not an animator runs.
     */
    private float phase;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        paint.setColor(Color.parseColor("#66B748"));
    }

    public void startScanAnimation() {
        if (animator != null) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void stopScanAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the shorter side keeps the outermost ring inside the view.
        float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        for (int i = 0; i < 3; i++) {
            // At phase 0.5 the rings sit at 0.5, about 0.83 and about 0.17 of the maximum radius,
            // with alpha about 127, 42 and 212.
            float wave = (phase + i / 3f) % 1f;
            paint.setAlpha((int) (255 * (1 - wave)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, maxRadius * wave, paint);
        }
    }
}
