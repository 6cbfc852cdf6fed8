/*
 * Uses an endlessly repeating animator purely as a timer: on each repeat, every 800 ms, it picks
 * new random spots and redraws, and onDraw paints a dot at each. Starting twice keeps one
 * animator. Stopping cancels the animator and clears the field, which also makes onDraw paint
 * nothing.
 */
package com.obnelio.wifi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * Dots that light up at random places on the radar, as if hotspots were being found, while
 * running. startScanAnimation() starts it, stopScanAnimation() stops it.
 */
public class RandomWifiIconView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    /**
     * Four dots stored as x, y pairs, each value a fraction of the view's width or height.
     */
    private final float[] dots = new float[8];
    private ValueAnimator animator;

    public RandomWifiIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#66B748"));
    }

    public void startScanAnimation() {
        if (animator != null) {
            return;
        }
        // The animated values are never read; only the repeat events matter.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(800);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                for (int i = 0; i < dots.length; i++) {
                    dots[i] = random.nextFloat();
                }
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
        if (animator == null) {
            return;
        }
        for (int i = 0; i < dots.length; i += 2) {
            // A pair of 0.5 and 0.25 in a 200 by 100 view puts the dot at 100, 25.
            canvas.drawCircle(dots[i] * getWidth(), dots[i + 1] * getHeight(), 8, paint);
        }
    }
}
