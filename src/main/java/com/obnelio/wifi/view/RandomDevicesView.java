/*
 * Draws four random dots while scanning and asks to be redrawn every half second, so each frame
 * shows a new set; once stopped, the next draw paints nothing.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The radar of the device scan: while scanning, dots for devices blink up at random places, a new
 * set every half second.
 */
public class RandomDevicesView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private boolean scanning;

    public RandomDevicesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xCCFFFFFF);
    }

    public void startScanAnimation() {
        scanning = true;
        invalidate();
    }

    public void stopScanAnimation() {
        scanning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!scanning || getWidth() == 0) {
            return;
        }
        // Width 400 gives radius 10, and centres stay between 10 and the size minus 10, so each
        // dot lies fully inside the view.
        float radius = getWidth() / 40f;
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(radius + random.nextFloat() * (getWidth() - 2 * radius),
                    radius + random.nextFloat() * (getHeight() - 2 * radius), radius, paint);
        }
        // Posted only from a scanning draw, so the loop ends once the early return is taken.
        postInvalidateDelayed(500);
    }
}
