/*
 * Draws a stroked circle whose alpha follows progress, and a filled 60-degree wedge that turns
 * once every two seconds. The setters only store values; only setProgress triggers a redraw. start
 * posts the drawable as a Runnable on the host ImageView, which then invalidates and reposts every
 * 16 ms until stop clears running and removes the pending post.
 */
package com.zennora;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * The radar of the loading page: a circle with a sweep that turns while running. Scale, colours,
 * alpha range and progress come from the caller's animators.
 */
public class RadarDrawable extends Drawable implements Animatable, Runnable {
    private final ImageView host;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;
    /**
     * Only colors[0] is drawn, as the fill of the wedge.
     */
    private int[] colors = {Color.GREEN};
    private float startAngle;
    private int alpha = 255;
    private float scale = 1f;
    private float minAlpha;
    private float maxAlpha = 1f;
    private float progress;
    private boolean running;

    public RadarDrawable(Context context, ImageView host) {
        this.host = host;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setStartAngle(float angle) {
        startAngle = angle;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setAlphaRange(float min, float max) {
        minAlpha = min;
        maxAlpha = max;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The radius is half the shorter side times scale, with scale floored at 0.1: bounds of
        // 200x100 at scale 0.5 give 50 * 0.5 = 25.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f * Math.max(scale, 0.1f);
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // Alpha moves from minAlpha to maxAlpha with progress, scaled by setAlpha's value: alpha
        // 255, range 0.2 to 1 and progress 0.5 give 255 * 0.6 = 153.
        paint.setAlpha((int) (alpha * (minAlpha + (maxAlpha - minAlpha) * progress)));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(colors[0]);
        // The angle comes from the uptime clock, so the wedge turns 360 degrees every 2000 ms
        // whatever the frame timing; 500 ms into a period with startAngle 30 gives 30 + 90 = 120.
        float sweep = (startAngle + SystemClock.uptimeMillis() % 2000 * 360f / 2000) % 360;
        canvas.drawArc(cx - radius, cy - radius, cx + radius, cy + radius, sweep, 60, true, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Stored and used at the next draw; this call does not invalidate.
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        running = true;
        // post queues the first frame on the host view's message queue, and from there run keeps
        // reposting itself.
        host.post(this);
    }

    @Override
    public void stop() {
        running = false;
        // Removing the pending callback ends the loop at once instead of waiting for run to see
        // the flag.
        host.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /** One frame of the sweep; repeats every 16 ms while running. */
    @Override
    public void run() {
        if (running) {
            invalidateSelf();
            // A 16 ms delay gives about 60 frames per second.
            host.postDelayed(this, 16);
        }
    }
}
