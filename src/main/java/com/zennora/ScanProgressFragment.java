/*
 * Runs a timed scan screen that restarts on every onStart. The scan icon grows for 2 s, and then
 * four checklist rows are appended on the main thread while a pool thread counts the circular
 * progress from 0 to 100. The row task reports through finishScan and the counter through message
 * 0 to uiHandler, setting scanDone and animDone. When both are set, maybeFinish fades the icon for
 * 3 s and asks the activity for step 1. onStop clears the volatile running flag and cancels
 * animators and pending callbacks, so the next onStart begins with no rows and zero progress.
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

public class ScanProgressFragment
        extends BaseFragment {
    /**
     * Rows in the order added, so the row added at stepIndex n is at index n, with its
     * ScanItemHolder as its tag.
     */
    private List<View> items;
    /**
     * Main-looper handler, so message 0 from the pool thread is handled on the main thread
     * together with the flag checks.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                animDone = true;
                maybeFinish();
            }
        }
    };

    private boolean scanDone = false;
    private boolean animDone = false;
    /**
     * Read by progressTask on a pool thread; set in onStart and cleared in onStop.
     */
    private volatile boolean running = false;
    private ObjectAnimator scaleAnimator;
    private ObjectAnimator alphaAnimator;
    private BoostActivity boostActivity;
    private ScrollView scrollView;
    private LinearLayout listContainer;
    private ImageView scanIcon;
    private TextView statusText;
    private ScrollView itemScroll;
    private CirclePercentView progressView;

    private View createView() {
        View view = View.inflate(getContext(), R.layout.ci, null);
        listContainer = (LinearLayout) view.findViewById(R.id.gi);
        scanIcon = (ImageView) view.findViewById(R.id.nk);
        statusText = (TextView) view.findViewById(R.id.ni);
        scrollView = (ScrollView) view.findViewById(R.id.nr);
        progressView = (CirclePercentView) view.findViewById(R.id.nl);
        // itemScroll uses the same id as scrollView, so both fields refer to one view, and
        // addItemTask scrolls it through itemScroll.
        itemScroll = (ScrollView) view.findViewById(R.id.nr);
        statusText.setVisibility(View.GONE);
        return view;
    }

    /**
     * Count of addItemTask runs. onStart resets it to 0; it picks each row's label and, at 4, ends
     * the list.
     */
    private int stepIndex;

    /**
     * Called by the final addItemTask run. Removing the task first stops further reposts, and
     * maybeFinish acts only if the counter has already reported.
     */
    private void finishScan() {
        uiHandler.removeCallbacks(addItemTask);
        scanDone = true;
        maybeFinish();
    }

    /**
     * Both completion paths call this, so the later one starts the fade. Example: rows done after
     * 3.1 s and the counter after about 4.04 s (101 × 40 ms) start the fade at about 4.04 s, and
     * step 1 follows 3 s later.
     */
    private void maybeFinish() {
        if (animDone && scanDone) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            alphaAnimator = ObjectAnimator.ofPropertyValuesHolder(scanIcon, alpha);
            alphaAnimator.setDuration(3000);
            alphaAnimator.setInterpolator(new LinearInterpolator());
            alphaAnimator.start();
            alphaAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A fade cancelled in onStop ends here too, with running already cleared.
                    if (isAdded() && running) {
                        progressView.setProgress(0);
                        boostActivity.showStep(1, "");
                    }
                }
            });
        }
    }

    /**
     * Removes the pending row run and any undelivered message 0; any exception is logged and
     * ignored.
     */
    private void cancelCallbacks() {
        try {
            uiHandler.removeCallbacks(addItemTask);
            uiHandler.removeMessages(0);
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * Sleeps 40 ms before each value from 0 to 100. It breaks off as soon as running is false and
     * sends message 0 after the loop in either case.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            for (int s = 0; s < 101; s++) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (running == false) {
                    break;
                }
                progressView.setProgress(s);
            }
            uiHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Each run marks the previous row done, appends the next row, and reposts itself. Rows 0 to 3
     * are added. The run at stepIndex 4 gives row 3 its final icon and ends the scan. With
     * four delays of 600 to 1199 ms, that is about 2.4 to 4.8 s after the first row.
     */
    private Runnable addItemTask = new Runnable() {

        @Override
        public void run() {
            // At stepIndex 4, row 3 is the last row: its spinner is hidden, its icon gets drawable
            // kj, and the list ends.
            if (stepIndex > 3 && items != null && items.size() > 3 && items.get(3) != null) {
                ScanItemHolder holder = (ScanItemHolder) items.get(3).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                LogUtil.logDebug("connected");
                holder.icon.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.kj));
                finishScan();
            } else {
                // stepIndex - 1 is the row added on the previous run. On the first run there
                // is no such row, so this is skipped.
                if (items != null && items.size() > 0 && stepIndex != 0 && items.get((stepIndex - 1)) != null) {
                    ScanItemHolder previousHolder = (ScanItemHolder) items.get(stepIndex - 1).getTag();
                    previousHolder.progressBar.setVisibility(View.INVISIBLE);
                    previousHolder.label.setTextColor(getResources().getColor(R.color.az));
                    previousHolder.icon.setVisibility(View.VISIBLE);
                }

                View view = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
                ScanItemHolder holder = new ScanItemHolder();
                holder.progressBar = (ProgressBar) view.findViewById(R.id.lr);
                holder.label = (TextView) view.findViewById(R.id.ls);
                holder.icon = (ImageView) view.findViewById(R.id.lq);
                view.setTag(holder);
                items.add(view);

                // Labels for rows 0 to 3, each in colour df while loading. A row turns az when the
                // run after it marks it done.
                if (stepIndex == 0) {
                    holder.label.setText(getResources().getString(R.string.ct));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 1) {
                    holder.label.setText(getResources().getString(R.string.fj));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 2) {
                    holder.label.setText(getResources().getString(R.string.g_));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 3) {
                    holder.label.setText(getResources().getString(R.string.fo));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                }

                if (stepIndex < 4) {
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AppContext.getAppContext(), 40));
                    listContainer.addView(view, params);
                }
                // Keeps the newest row in view.
                itemScroll.fullScroll(ScrollView.FOCUS_DOWN);
                stepIndex = stepIndex + 1;
                // Removing first leaves one pending copy. The next run comes after a random 600 to
                // 1199 ms, since nextInt(600) gives 0 to 599.
                uiHandler.removeCallbacks(this);
                uiHandler.postDelayed(this, new Random().nextInt(600) + 600);
            }
        }
    };

    /**
     * Grows the icon from 0 to 2.5 times its size over 2 s. The end listener shows statusText,
     * posts the first row run and starts progressTask on a pool thread.
     */
    private void startScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 2.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 2.5f);
        scaleAnimator = ObjectAnimator.ofPropertyValuesHolder(scanIcon, scaleX, scaleY);
        scaleAnimator.setDuration(2000);
        scaleAnimator.setInterpolator(new LinearInterpolator());
        scaleAnimator.start();
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                statusText.setVisibility(View.VISIBLE);
                uiHandler.post(addItemTask);
                ThreadUtils.runOnPool(progressTask);
            }
        });
    }

    /**
     * Cancels whichever animator is still running, then the pending callbacks. Cancelling an
     * animator also reaches its onAnimationEnd listener.
     */
    private void stopAnimations() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        cancelCallbacks();
    }

    /**
     * The host activity is cast to BoostActivity; any other host fails here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<View>();
        boostActivity = (BoostActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    /**
     * onStop has already cleared running by this point, so a fade cancelled here ends without
     * calling showStep.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
        }
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
        }
        cancelCallbacks();
    }


    /**
     * Every start restarts the sequence. running must be true before progressTask reads it. The
     * flags and the rows are cleared after startScaleAnimation, but 2 s before either task can set
     * them.
     */
    @Override
    public void onStart() {
        super.onStart();
        running = true;
        progressView.setProgress(0);
        startScaleAnimation();
        animDone = false;
        scanDone = false;
        stepIndex = 0;
        items.clear();
        listContainer.removeAllViews();
    }

    /**
     * running is cleared before the animators are cancelled, so the fade listener reached through
     * the cancel sees it false. Progress is zeroed so that a restart begins from an empty circle.
     */
    @Override
    public void onStop() {
        super.onStop();
        running = false;
        stopAnimations();
        cancelCallbacks();
        progressView.setProgress(0);
    }

    /**
     * Stored as each row's tag so later runs can update its spinner, label colour and icon
     * directly.
     */
    public final class ScanItemHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }
}
