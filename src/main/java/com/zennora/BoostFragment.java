/*
 * Runs a timed boost screen in two tracks that must both finish before it moves on. onStart grows
 * the center icon from 0 to 2.5 times its size over 2000 ms. When that ends, stepRunnable adds a
 * checklist row every 600 to 999 ms on the main handler, while progressRunnable counts the circle
 * from 0 to 100 on a pool thread. Each track sets its own done flag and calls tryStartFadeOut,
 * which fades the icon only once both flags are set and then hands control to the activity's
 * showStep. onStop clears progressRunning and removes the pending step callbacks and the done
 * message, so a stopped screen does not advance.
 */
package com.zennora;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.BoostActivity;
import com.obnelio.wifi.view.CirclePercentView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BoostFragment extends BaseFragment {

    /**
     * Rows added so far, in order: index 4 is the last labelled row, and index 5 is a blank spacer
     * row whose presence ends the list.
     */
    private List<View> stepViews;
    /**
     * Number of rows added so far. stepRunnable uses it to pick the next label and the row to mark
     * finished, and onStart resets it to 0.
     */
    private int stepIndex;

    private LinearLayout stepContainer;
    private CirclePercentView progressView;
    private ImageView centerIcon;
    private TextView statusText;

    private ScrollView scrollView;
    private ObjectAnimator scaleAnimator;
    private ObjectAnimator fadeAnimator;
    private BoostActivity activity;

    /**
     * Main-thread handler: message 0 arrives from progressRunnable when the count ends, and
     * stepRunnable reschedules itself through it.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                progressDone = true;
                tryStartFadeOut();
            }
        }
    };
    /**
     * Done flags for the two tracks, both set on the main thread; tryStartFadeOut needs both.
     */
    private boolean animationDone = false;
    private boolean progressDone = false;
    /**
     * Read on the pool thread by progressRunnable, hence volatile. Clearing it in onStop ends the
     * count at its next tick and blocks the hand-off after the fade.
     */
    private volatile boolean progressRunning = false;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // 101 ticks of 50 ms, about 5 s, setting progress 0 through 100.
            for (int i = 0; i < 101; i++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt only cuts that tick short; the loop carries on.
                    e.printStackTrace();
                }
                if (progressRunning) {
                    progressView.setProgress(i);
                } else {
                    break;
                }
            }
            // Sent even after an early break, so progressDone is set either way; stopStepAnimation
            // removes this message if it is still queued.
            handler.sendEmptyMessage(0);
        }
    };
    private Runnable stepRunnable = new Runnable() {
        public void run() {
            LogUtil.logDebug("run");
            // The row-adding branch runs until six rows exist: for stepIndex 0 to 5 it adds a row,
            // and at 6, with row 5 present, it falls through to the finishing code below.
            if (stepIndex <= 5 || stepViews == null || stepViews.size() <= 5 || stepViews.get(5) == null) {
                // For stepIndex 1 to 4 this marks the row before the new one as finished. At 0
                // there is no previous row, and at 5 row 4 is left for the finishing branch, which
                // also gives it the kj icon.
                if (!(stepViews == null || stepViews.size() <= 0 || stepIndex == 0 || stepViews.get(stepIndex - 1) == null || stepIndex == 5)) {
                    BoostStepHolder previousHolder = (BoostStepHolder) stepViews.get(stepIndex - 1).getTag();
                    previousHolder.progressBar.setVisibility(View.INVISIBLE);
                    previousHolder.label.setTextColor(getResources().getColor(R.color.az));
                    previousHolder.icon.setVisibility(View.VISIBLE);
                }
                View rowView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
                BoostStepHolder holder = new BoostStepHolder();
                holder.progressBar = (ProgressBar) rowView.findViewById(R.id.lr);
                holder.label = (TextView) rowView.findViewById(R.id.ls);
                holder.icon = (ImageView) rowView.findViewById(R.id.lq);
                rowView.setTag(holder);
                stepViews.add(rowView);
                // Indexes 0 to 4 get a label in the active colour df; index 5 gets a row with
                // every child hidden, used as a spacer.
                if (stepIndex == 0) {
                    holder.label.setText(getResources().getString(R.string.en));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 1) {
                    holder.label.setText(getResources().getString(R.string.e3));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 2) {
                    holder.label.setText(getResources().getString(R.string.ck));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 3) {
                    holder.label.setText(getResources().getString(R.string.ea));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 4) {
                    holder.label.setText(getResources().getString(R.string.h2));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.label.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.INVISIBLE);
                }
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AppContext.getAppContext(), 40.0f));
                stepContainer.addView(rowView, lp);
                // Keeps the newest row in view as the list grows.
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                stepIndex++;
                // Removing first keeps at most one pending copy of this runnable. The next row
                // comes 600 to 999 ms later, since nextInt(400) yields 0 to 399.
                handler.removeCallbacks(this);
                handler.postDelayed(this, new Random().nextInt(400) + 600);
                return;
            }
            // Row 4, the last labelled one, gets the finished icon; row 5 is only the spacer.
            BoostStepHolder stepHolder = (BoostStepHolder) stepViews.get(4).getTag();
            stepHolder.progressBar.setVisibility(View.INVISIBLE);
            stepHolder.icon.setVisibility(View.VISIBLE);
            stepHolder.icon.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.kj));
            onScanFinished();
        }
    };

    /**
     * View references for one row, stored as the row's tag so later runs can update a row found
     * through stepViews.
     */
    public final class BoostStepHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }

    /**
     * The status text stays hidden until the scale animation ends.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.cg, null);
        stepContainer = (LinearLayout) view.findViewById(R.id.gi);
        centerIcon = (ImageView) view.findViewById(R.id.nk);
        statusText = (TextView) view.findViewById(R.id.ni);
        scrollView = (ScrollView) view.findViewById(R.id.nm);
        progressView = (CirclePercentView) view.findViewById(R.id.nl);
        statusText.setVisibility(View.GONE);
        return view;
    }

    /**
     * Stops further rows and records the step track as done; if the count has already ended, this
     * call starts the fade.
     */
    private void onScanFinished() {
        handler.removeCallbacks(stepRunnable);
        this.animationDone = true;
        tryStartFadeOut();
    }

    /**
     * Called by both tracks, and the first call returns without effect; whichever track finishes
     * second starts the 3000 ms fade of the center icon.
     */
    private void tryStartFadeOut() {
        if (this.progressDone && animationDone) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", new float[]{1.0f, 0.0f});
            fadeAnimator = ObjectAnimator.ofPropertyValuesHolder(this.centerIcon, new PropertyValuesHolder[]{alpha});
            fadeAnimator.setDuration(3000);
            fadeAnimator.setInterpolator(new LinearInterpolator());
            fadeAnimator.start();
            fadeAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A fade cancelled in onStop ends here too, with progressRunning already cleared.
                    if (progressRunning) {
                        progressView.setProgress(0);
                        // Resets the circle and has the activity move to step 0, passing the SSID
                        // of the current connection.
                        activity.showStep(0, WifiConnectManager.getInstance(getContext()).getConnectInfo().getSsid());
                    }
                }
            });
        }
    }

    /**
     * Removing message 0 also drops a done signal still queued from the progress thread.
     */
    private void stopStepAnimation() {
        try {
            handler.removeCallbacks(stepRunnable);
            handler.removeMessages(0);
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * The end listener starts both tracks together: the row sequence on the main handler and the
     * count on a pool thread.
     */
    private void startScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", new float[]{0.0f, 2.5f});
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", new float[]{0.0f, 2.5f});
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(this.centerIcon, new PropertyValuesHolder[]{scaleX, scaleY});
        scaleAnimator.setDuration(2000);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusText.setVisibility(View.VISIBLE);
                handler.post(stepRunnable);
                ThreadUtils.runOnPool(progressRunnable);
            }
        });
    }

    /**
     * Used by onStop; each animator is cancelled only while it is running.
     */
    private void cancelAnimations() {
        if (this.scaleAnimator != null && this.scaleAnimator.isRunning()) {
            this.scaleAnimator.cancel();
        }
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
        }
        stopStepAnimation();
    }
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row list lives as long as the fragment; onStart clears it rather than replacing it.
        stepViews = new ArrayList();
        // The host activity must be a BoostActivity, or this cast throws.
        activity = (BoostActivity) getActivity();
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    /**
     * Repeats the cancel of both animators and of the pending callbacks when the fragment is
     * destroyed.
     */
    public void onDestroy() {
        super.onDestroy();
        if (this.fadeAnimator != null && this.fadeAnimator.isRunning()) {
            this.fadeAnimator.cancel();
        }
        if (this.scaleAnimator != null && this.scaleAnimator.isRunning()) {
            this.scaleAnimator.cancel();
        }
        stopStepAnimation();
    }

    /**
     * The flags and the rows are cleared after the animation starts, but still before either track
     * begins, since both wait for the animation to end 2000 ms later.
     */
    public void onStart() {
        super.onStart();
        // Set before the scale animation starts, so the count runs once the tracks begin.
        progressRunning = true;
        progressView.setProgress(0);
        startScaleAnimation();
        progressDone = false;
        animationDone = false;
        stepIndex = 0;
        stepViews.clear();
        stepContainer.removeAllViews();

    }

    public void onStop() {
        super.onStop();
        // Cleared first so the progress thread stops at its next tick, and a fade ended by the
        // cancel below does not call the activity.
        progressRunning = false;
        cancelAnimations();
        stopStepAnimation();
        progressView.setProgress(0);
    }

}
