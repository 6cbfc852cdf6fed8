/*
 * Shows a NewsFeed view inside a panel and closes the panel by sliding it down. loadAd asks the
 * shared NewsFeed for a view, with this activity as both its load and its click listener.
 * onViewLoaded and onLoadError then choose between the content, an online-error layout and an
 * offline layout, and the refresh button retries the load. Back and the close button both slide
 * the panel out, and the activity finishes when the slide ends. The time since the last onResume
 * is reported in seconds on the first finish, and the shared NewsFeed is destroyed in onDestroy.
 */
package com.obnelio.wifi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennora.NewsFeed;
import com.zennora.CommonUtils;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.DeviceScanner;
import com.zennora.EventReporter;
import com.zennora.BaseActivity;
import com.obnelio.wifi.R;

public class NewsActivity extends BaseActivity implements NewsFeed.LoadListener, NewsFeed.ClickListener {

    private RelativeLayout rootLayout;
    private RelativeLayout adContainer;
    private RelativeLayout panel;
    private ImageView closeButton;
    private RelativeLayout offlineLayout;
    private RelativeLayout onlineLayout;
    private ImageView refreshButton;
    private View adView;
    /**
     * Reset on every onResume, so the reported stay covers only the time since the screen last
     * came to the foreground.
     */
    private long startTime = 0L;

    /**
     * Clearing the old children first means a refresh replaces the previous view instead of
     * stacking a second one.
     */
    private void loadAd() {
        adContainer.setVisibility(View.VISIBLE);
        adView = NewsFeed.getInstance().buildView(this, this, null);
        adContainer.removeAllViews();
        adContainer.addView(adView);
    }

    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.p4);
        adContainer = (RelativeLayout) findViewById(R.id.p3);
        panel = (RelativeLayout) findViewById(R.id.p0);
        closeButton = (ImageView) findViewById(R.id.p2);
        offlineLayout = (RelativeLayout) findViewById(R.id.p5);
        onlineLayout = (RelativeLayout) findViewById(R.id.p7);
        refreshButton = (ImageView) findViewById(R.id.p8);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissPanel();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both status layouts are hidden before the retry, so only the result of the new
                // load decides what shows next.
                onlineLayout.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                loadAd();
            }
        });
    }

    private void dismissPanel() {
        playExitAnimation();
    }

    private void playExitAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // Moves the panel from y 0 down to the full screen height, which takes it completely off
        // screen.
        ValueAnimator animator = ValueAnimator.ofFloat(0, DeviceScanner.getScreenHeight());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                panel.setY(value);
            }
        });
        ValueAnimator alphaValue = ValueAnimator.ofFloat(1, 0);
        alphaValue.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
            }
        });
        // Finishing waits for the slide to end. Passing 0, 0 turns off the window transition, so
        // the slide is the only exit animation.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        animatorSet.play(alphaValue).with(animator);
        animatorSet.setDuration(500);
        animatorSet.start();
    }

    @Override
    public void onLoadError() {
        // If the device is connected, the load failed for some other reason and the online-error
        // layout shows; otherwise the offline layout shows. The ad container is hidden in both
        // cases.
        if (CommonUtils.isNetworkConnected(this)) {
            onlineLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.GONE);
        } else {
            onlineLayout.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
        }
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // A second close while the first slide plays reports nothing more.
        if (!isFinishing()) {
            reportStayDuration();
        }
        super.finish();
    }

    @Override
    public void onViewClicked() {
    }

    @Override
    public void onViewLoaded() {
        onlineLayout.setVisibility(View.GONE);
        offlineLayout.setVisibility(View.GONE);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ct);
        initViews();
        loadAd();
    }

    @Override
    protected void onDestroy() {
        LogUtil.logDebugWithTag("wwq", "finish:  onDestory");
        super.onDestroy();
        // Releases the shared NewsFeed instance after the activity is torn down.
        NewsFeed.getInstance().destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and sent through the slide-out, so the activity does not finish at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismissPanel();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // When the exitSign preference is set, leaving the foreground closes the screen directly,
        // without the slide, and still reports the stay duration.
        if (Prefs.getBooleanPref("exitSign", false)) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startTime = System.currentTimeMillis();
        NewsFeed.getInstance().resume();
    }

    private void reportStayDuration() {
        long time = System.currentTimeMillis();
        // Integer division truncates to whole seconds, so a resume at 10000 ms and a finish at
        // 13500 ms gives 3.
        long stayDuration = (time - startTime) / 1000;
        EventReporter.reportDuration(stayDuration);
        LogUtil.logDebugWithTag("wwq", "finish:  " + stayDuration);
    }
}
