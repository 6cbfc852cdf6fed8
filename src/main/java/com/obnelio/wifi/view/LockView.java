package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The app lock's 9-dot pattern. A pattern is the string of the dots' indexes (0-8, row by row) in
 * the order they were touched. Setting takes it twice; verifyMode compares it with password.
 */
public class LockView extends View {
    public boolean verifyMode;
    public String password;
    private LockViewListener listener;
    private String firstPwd;
    private StringBuilder path = new StringBuilder();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setListener(LockViewListener listener) {
        this.listener = listener;
    }

    /**
     * Forgets the drawn dots and a first pattern that waits for its repeat.
     */
    public void clear() {
        path.setLength(0);
        firstPwd = null;
        invalidate();
    }

    public void reset() {
        clear();
        if (listener != null) {
            listener.onReset();
        }
    }

    private float centerX(int dot) {
        return getWidth() * (dot % 3 * 2 + 1) / 6f;
    }

    private float centerY(int dot) {
        return getHeight() * (dot / 3 * 2 + 1) / 6f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            path.setLength(0);
        }
        for (int dot = 0; dot < 9; dot++) {
            if (Math.hypot(event.getX() - centerX(dot), event.getY() - centerY(dot)) < getWidth() / 8f
                    && path.indexOf(String.valueOf(dot)) < 0) {
                path.append(dot);
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && path.length() > 0) {
            onPatternDrawn(path.toString());
        }
        invalidate();
        return true;
    }

    private void onPatternDrawn(String pwd) {
        if (verifyMode) {
            if (pwd.equals(password)) {
                listener.onCheck(pwd);
            } else {
                listener.onMismatch(pwd);
            }
        } else if (firstPwd == null) {
            firstPwd = pwd;
            listener.onInput(pwd);
        } else {
            boolean match = firstPwd.equals(pwd);
            firstPwd = null;
            listener.onVerified(match, pwd);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#1565C0"));
        for (int i = 1; i < path.length(); i++) {
            int from = path.charAt(i - 1) - '0';
            int to = path.charAt(i) - '0';
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), paint);
        }
        for (int dot = 0; dot < 9; dot++) {
            paint.setColor(path.indexOf(String.valueOf(dot)) < 0 ? Color.GRAY : Color.parseColor("#1565C0"));
            canvas.drawCircle(centerX(dot), centerY(dot), getWidth() / 16f, paint);
        }
    }

    public interface LockViewListener {
        void onReset();

        /** The first drawing of a new pattern; it is to be drawn again. */
        void onInput(String pwd);

        /** The second drawing of a new pattern, and whether it matches the first. */
        void onVerified(boolean match, String pwd);

        /** In verifyMode: the pattern matches password. */
        void onCheck(String pwd);

        /** In verifyMode: the pattern does not match password. */
        void onMismatch(String pwd);
    }
}
