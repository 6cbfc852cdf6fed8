package com.obnelio.wifi.map.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A panel that slides up from the bottom of the map. Its one child holds the content, and the
 * content's first child is the header: hidden, only the header shows; displayed, all of it. A tap
 * or an upward swipe on the content displays it, a tap or a downward swipe hides it, and a tap
 * above the content is a blank click.
 */
public class SlideBottomPanel extends FrameLayout {
    private static final int SLIDE_MS = 200;

    public interface onViewDisplay {
        void onDisplay();
    }

    public interface onViewHide {
        void onHide();
    }

    public interface onHideEndListener {
        void onHideEnd();
    }

    public interface onBlankClickListener {
        void onBlankClick();
    }

    private boolean isShow;
    private boolean sliding;
    private float downY;
    private onViewDisplay displayListener;
    private onViewHide hideListener;
    private onHideEndListener hideEndListener;
    private onBlankClickListener blankClickListener;

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the state at once, with no slide and no callbacks. */
    public void setIsShow(boolean show) {
        isShow = show;
        content().animate().cancel();
        content().setTranslationY(show ? 0 : hiddenOffset());
    }

    public boolean isPanelShowing() {
        return isShow;
    }

    public void displayPanel() {
        isShow = true;
        if (displayListener != null) {
            displayListener.onDisplay();
        }
        slideTo(0);
    }

    /** Slides down to the header; onHideEnd follows when the slide ends. */
    public void hidePanel() {
        isShow = false;
        if (hideListener != null) {
            hideListener.onHide();
        }
        slideTo(hiddenOffset());
    }

    private void slideTo(float offset) {
        sliding = true;
        content().animate().translationY(offset).setDuration(SLIDE_MS).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                sliding = false;
                if (!isShow && hideEndListener != null) {
                    hideEndListener.onHideEnd();
                }
            }
        });
    }

    private View content() {
        return getChildAt(0);
    }

    private float hiddenOffset() {
        return content().getHeight() - ((ViewGroup) content()).getChildAt(0).getHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!sliding) {
            content().setTranslationY(isShow ? 0 : hiddenOffset());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (event.getY() < content().getTop() + content().getTranslationY()) {
                if (blankClickListener != null) {
                    blankClickListener.onBlankClick();
                }
                return false;
            }
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = event.getY() - downY;
            boolean up = Math.abs(dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() ? !isShow : dy < 0;
            if (up && !isShow) {
                displayPanel();
            } else if (!up && isShow) {
                hidePanel();
            }
        }
        return true;
    }

    public void setOnDisplayListener(onViewDisplay listener) {
        displayListener = listener;
    }

    public void setOnHideListener(onViewHide listener) {
        hideListener = listener;
    }

    public void setOnHideEndListener(onHideEndListener listener) {
        hideEndListener = listener;
    }

    public void setOnBlankClickListener(onBlankClickListener listener) {
        blankClickListener = listener;
    }
}
