/*
 * Circular countdown that shows "2 s", then "1 s", then "skip", after which a ring unwinds over
 * three seconds and the callback fires. start sets the state and builds the ring animator.
 * tickHandler decrements the seconds once a second and starts that animator when they reach zero.
 * onDraw paints the disc, ring and text from these shared fields, and nothing is drawn until start
 * sets running.
 */
package com.obnelio.wifi.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.zennora.ScreenUtils;

public class CountDownView extends View {
    private ValueAnimator countAnimator;

    private int duration = 3000;
    private boolean running;
    private int secondsLeft;
    private Paint textPaint;
    private Paint ringPaint;
    private Paint fillPaint;
    private final Rect textBounds = new Rect();
    private int ringInset = ScreenUtils.dpToPx(4.0F);
    private int sweepAngle;
    private Callback callback;
    /**
     * Traced from start: at 1 s secondsLeft goes from 2 to 1 and another tick is queued; at 2 s it
     * reaches 0, the text becomes "skip" and the animator starts, so onFinished arrives about 5 s
     * after start.
     */
    private Handler tickHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            secondsLeft--;
            invalidate();
            if (secondsLeft > 0) {
                tickHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                countAnimator.start();
            }
        }
    };

    public CountDownView(Context context) {
        this(context, null);
        initPaints();
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initPaints();
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

    }

    private void initPaints(){
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(ScreenUtils.dpToPx(2.0F));
        ringPaint.setStyle(Paint.Style.STROKE);
    }
    public void start() {
        running = true;
        secondsLeft = 2;
        sweepAngle = 360;
        // Animates from 360 down to 0. The update listener negates the value, so the arc sweeps
        // counterclockwise from the top and shrinks; a value of 180 draws half a ring.
        countAnimator = ValueAnimator.ofInt(360, 0).setDuration(duration);
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                sweepAngle = -value;
                invalidate();
            }
        });
        countAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        invalidate();
        // The animator is not started here; the first tick comes one second later.
        tickHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * False before start and again once the ring animation begins, because secondsLeft is 0 at
     * both times.
     */
    public boolean isCounting() {
        return secondsLeft > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            // The disc's radius is half the width, so the view is expected to be square; the ring
            // is inset by ringInset (4dp) inside it.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, fillPaint);
            canvas.drawArc(new RectF(ringInset, ringInset, getWidth() - ringInset, getHeight() - ringInset), -90, sweepAngle, false, ringPaint);
            String countText;
            if (secondsLeft > 0){
                countText = secondsLeft+" s";
            }else {
                countText = "skip";
            }
            textPaint.getTextBounds(countText, 0, countText.length(), textBounds);
            // Subtracting the bounds' exact center centers the text on both axes. Glyphs above the
            // baseline give a negative center y, which pushes the baseline down by that amount.
            canvas.drawText(countText, (getWidth() / 2 - textBounds.exactCenterX()), (getHeight() / 2 - textBounds.exactCenterY()), textPaint);
        }
    }

    public void setCallBack(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onFinished();
    }

}
