/*
 * Two-tab header bound to a ViewPager. It draws a white underline below the selected tab and
 * slides it between the tabs as the pager scrolls. setupWithViewPager must run first, because it
 * registers this view for page callbacks and stores the pager that tab clicks drive. Scroll
 * callbacks pass through updateScroll and setScrollPosition into updateIndicator, which computes
 * the underline's edges, and draw paints the underline after the children. Title colors are
 * refreshed on every scroll-state change.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennora.CommonUtils;
import com.obnelio.wifi.R;

public class BoosterTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private final String simpleName = this.getClass().getSimpleName();
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private View firstTab;
    private View secondTab;
    private TextView[] tabTitles;

    private Paint indicatorPaint;
    private int indicatorHeight;
    private int indicatorLeft = -1;
    private int indicatorRight = -1;
    private float positionOffset;
    private int scrollState;
    private int previousState;

    public BoosterTabLayout(Context context) {
        super(context);
        initViews(context);
    }

    public BoosterTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BoosterTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    /**
     * Expects two ViewGroup children whose first child is the tab content. The underline spans the
     * first third of that content: a width of 300 at left 20 gives 20 to 120. The second tab's
     * left adds its container's left to put it in this layout's coordinates.
     */
    private void updateIndicator() {
        View first = ((ViewGroup) getChildAt(0)).getChildAt(0);
        View second = ((ViewGroup) getChildAt(1)).getChildAt(0);

        int firstLeft = first.getLeft();
        int firstRight = first.getWidth() / 3 + firstLeft;
        int secondLeft = ((ViewGroup) getChildAt(1)).getLeft() + second.getLeft();
        int secondRight = second.getWidth() / 3 + secondLeft;

        int left;
        int right;
        // Linear blend between the two tabs: at offset 0.5 with firstLeft 0 and secondLeft 400,
        // left is 200.
        if (positionOffset > 0.0f) {
            left = (int) (firstLeft * (1 - positionOffset) + secondLeft * positionOffset);
            right = (int) (firstRight * (1 - positionOffset) + secondRight * positionOffset);
        } else {
            // At offset 0 the underline snaps to whichever tab is selected.
            if (selectedIndex == 0) {
                left = firstLeft;
                right = firstRight;
            } else {
                left = secondLeft;
                right = secondRight;
            }
        }
        setIndicatorBounds(left, right);
    }

    /**
     * Manually set the current position of the tabs.
     *
     * @param position the current position
     * @param offset   the scroll offset towards the next tab
     */
    private void setScrollPosition(int position, float offset) {
        this.selectedIndex = position;
        this.positionOffset = offset;
        updateIndicator();
    }

    private void setIndicatorBounds(int left, int right) {
        // postInvalidateOnAnimation schedules a redraw on the next frame; when the bounds are
        // unchanged, the redraw is skipped.
        if (left != indicatorLeft || right != indicatorRight) {
            // If the indicator's left/right has changed, invalidate
            indicatorLeft = left;
            indicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Moves the pager only when the index differs; the pager's scroll callbacks then move the
     * underline. Requires setupWithViewPager to have stored a pager.
     */
    private void selectTab(int position, boolean update) {
        if (selectedIndex != position) {
            viewPager.setCurrentItem(position);
        }
        selectedIndex = position;
    }

    private void initViews(Context context) {
        // A LinearLayout normally skips its own drawing pass; without this call the draw override
        // would never paint the underline.
        setWillNotDraw(false);

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);

        indicatorHeight = CommonUtils.dpToPx(context, 2.0F);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.c6, this);

        firstTab = findViewById(R.id.m4);
        secondTab = findViewById(R.id.m6);
        tabTitles = new TextView[2];
        tabTitles[0] = (TextView) findViewById(R.id.m5);
        tabTitles[1] = (TextView) findViewById(R.id.m7);

        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);

        // The tags hold the tab index that onClick passes to selectTab.
        firstTab.setTag(0);
        secondTab.setTag(1);

        tabTitles[0].setTextColor(Color.WHITE);
        // The unselected title uses semi-transparent white (alpha 0x7A).
        tabTitles[1].setTextColor(0x7AFFFFFF);
    }

    private void updateTabColors() {
        for (TextView title : tabTitles) {
            title.setTextColor(0x7AFFFFFF);
        }
        // selectedIndex starts at -1, which leaves both titles dimmed until a position is known.
        if (selectedIndex != -1) {
            tabTitles[selectedIndex].setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // True while the user drags, or while the pager settles right after a drag.
        final boolean updateText = scrollState == ViewPager.SCROLL_STATE_DRAGGING
                || (scrollState == ViewPager.SCROLL_STATE_SETTLING
                && previousState == ViewPager.SCROLL_STATE_DRAGGING);
        updateScroll(position, positionOffset, updateText);
    }

    public void updateScroll(int position, float positionOffset, boolean updateText) {
        // Positions outside the child range, which holds two tabs, are dropped.
        if (position < 0 || position >= getChildCount()) {
            return;
        }
        setScrollPosition(position, positionOffset);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(final int state) {
        // previousState must be saved before scrollState is overwritten, because onPageScrolled
        // compares the two.
        previousState = scrollState;
        scrollState = state;

        updateTabColors();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Both bounds start at -1, so nothing is drawn until updateIndicator sets a real span. The
        // bar is indicatorHeight (2dp) tall at the bottom edge and is drawn after the children, so
        // it sits on top of them.
        if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
            canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight,
                    indicatorRight, getHeight(), indicatorPaint);
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((Integer) v.getTag(), true);
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;
    }
}
