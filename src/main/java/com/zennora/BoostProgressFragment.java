/*
 * Drives a timed boost screen. Once the view exists, the scan icon grows for 2 s, and then two
 * tasks run side by side: one on the main thread appends checklist rows, and one on a pool thread
 * counts the circular progress from 0 to 100. The row task reports through finishBoost, which sets
 * scanDone, and the counter through message 0 to uiHandler, which sets animDone. Only when both
 * are set does maybeFinish fade the icon out, record the boost time and ask the activity for step
 * 2. The volatile running flag, set in onViewCreated and cleared in onDestroy, stops the tasks and
 * listeners from acting after the fragment is gone.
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
import android.util.Log;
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

public class BoostProgressFragment
        extends BaseFragment {
    /**
     * Rows in the order addItemTask added them, so the row added at stepIndex n sits at index n.
     * Later runs reach a row's views through its BoostItemHolder tag.
     */
    private List<View> items;
    /**
     * Bound to the main looper, so message 0 sent from the pool thread is handled on the main
     * thread, where scanDone and animDone are read and written.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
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
     * Volatile because progressTask reads it on a pool thread while the main thread sets and
     * clears it.
     */
    private volatile boolean running = false;
    private ObjectAnimator scaleAnimation;
    private ObjectAnimator alphaAnimation;
    private BoostActivity boostActivity;
    private LinearLayout listContainer;
    private ImageView scanIcon;
    private TextView cleanText;
    private ScrollView itemScroll;
    /**
     * Count of addItemTask runs that added a row; it picks the next row's label and decides when
     * the list is finished.
     */
    private int stepIndex;
    private CirclePercentView progressView;

    /**
     * Inflates the layout and caches its views. cleanText starts hidden and is shown only when the
     * scale animation ends with running still set.
     */
    private View createView() {
        View view = View.inflate(getContext(), R.layout.cj, null);
        listContainer = (LinearLayout) view.findViewById(R.id.gi);
        scanIcon = (ImageView) view.findViewById(R.id.nk);
        cleanText = (TextView) view.findViewById(R.id.ni);
        progressView = (CirclePercentView) view.findViewById(R.id.nl);
        itemScroll = (ScrollView) view.findViewById(R.id.nm);
        cleanText.setVisibility(View.GONE);
        return view;
    }


    /**
     * Called by the final addItemTask run. Removing the task first means no repost can add more
     * rows, and maybeFinish then acts only if the counter has already reported.
     */
    private void finishBoost() {
        uiHandler.removeCallbacks(addItemTask);
        scanDone = true;
        maybeFinish();
    }

    /**
     * Both completion paths call this, so whichever finishes second starts the fade. Example: rows
     * done 5.2 s after the scale ends and the counter at about 6.06 s (101 steps of 60 ms) start
     * the fade at about 6.06 s, and step 2 follows about 3 s later.
     */
    private void maybeFinish() {
        if (animDone && scanDone) {
            PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);
            alphaAnimation = ObjectAnimator.ofPropertyValuesHolder(scanIcon, alpha);
            alphaAnimation.setDuration(3000);
            alphaAnimation.setInterpolator(new LinearInterpolator());
            alphaAnimation.start();
            alphaAnimation.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // A fade cancelled in onDestroy ends here too, with running already cleared.
                    if (isAdded() && running) {
                        progressView.setProgress(0);
                        cleanText.setText(getResources().getString(R.string.cp));
                        Prefs.setLongPref("boost_time", System.currentTimeMillis());
                        boostActivity.showStep(2, "");
                    }
                }
            });
        }
    }

    /**
     * Drops a pending row run and any undelivered message 0 so neither reaches a destroyed
     * fragment; any exception is only logged.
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
     * Sleeps 60 ms before each value from 0 to 100, about 6 s in all. It breaks off once running
     * is cleared, and message 0 is sent after the loop whether it reached 100 or not.
     */
    private Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            for (int s = 0; s < 101; s++) {
                try {
                    Thread.sleep(60);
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
     * Runs at stepIndex 0 to 6 add labelled rows, run 7 adds the blank row, and run 8
     * finishes. That is eight delays of 600 to 999 ms, so about 4.8 to 8 s after the first row.
     */
    private Runnable addItemTask = new Runnable() {
        @Override
        public void run() {
            // the eighth row is an invisible spacer, so the last visible row is marked done here
            if (stepIndex > 7 && items != null && items.size() > 7 && items.get(7) != null) {
                BoostItemHolder holder = (BoostItemHolder) items.get(6).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.kj));
                finishBoost();
            } else {
                // Skipping stepIndex 7 leaves row 6 loading while the blank row is added. It
                // is marked done on the next run, together with its final icon.
                if (items != null && items.size() > 0 && stepIndex != 0 && items.get((stepIndex - 1)) != null && stepIndex != 7) {
                    BoostItemHolder previousHolder = (BoostItemHolder) items.get(stepIndex - 1).getTag();
                    previousHolder.progressBar.setVisibility(View.INVISIBLE);
                    previousHolder.label.setTextColor(getResources().getColor(R.color.az));
                    previousHolder.icon.setVisibility(View.VISIBLE);
                }

                // The row is inflated without a parent; its 40 dp height comes from the
                // LayoutParams given to addView below.
                View view = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
                BoostItemHolder holder = new BoostItemHolder();
                holder.progressBar = (ProgressBar) view.findViewById(R.id.lr);
                holder.label = (TextView) view.findViewById(R.id.ls);
                holder.icon = (ImageView) view.findViewById(R.id.lq);
                view.setTag(holder);
                items.add(view);

                // stepIndex 0 to 6 each pick one label, shown in colour df while loading; the
                // final else covers 7 and makes the invisible spacer row.
                if (stepIndex == 0) {
                    holder.label.setText(getResources().getString(R.string.er));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 1) {
                    holder.label.setText(getResources().getString(R.string.cy));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 2) {
                    holder.label.setText(getResources().getString(R.string.f9));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 3) {
                    holder.label.setText(getResources().getString(R.string.g9));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 4) {
                    holder.label.setText(getResources().getString(R.string.cq));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 5) {
                    holder.label.setText(getResources().getString(R.string.gr));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else if (stepIndex == 6) {
                    holder.label.setText(getResources().getString(R.string.cr));
                    holder.label.setTextColor(getResources().getColor(R.color.df));
                } else {
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.label.setVisibility(View.INVISIBLE);
                    holder.icon.setVisibility(View.INVISIBLE);
                }

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AppContext.getAppContext(), 40));
                listContainer.addView(view, params);
                // Keeps the newest row in view once the list grows past the scroll area.
                itemScroll.fullScroll(ScrollView.FOCUS_DOWN);
                stepIndex = stepIndex + 1;
                // Removing before reposting keeps a single pending copy, so runs are spaced by the
                // random 600 to 999 ms delay (nextInt(400) gives 0 to 399).
                uiHandler.removeCallbacks(this);
                uiHandler.postDelayed(this, new Random().nextInt(400) + 600);
            }
        }
    };


    /**
     * Grows the icon from nothing to 2.5 times its size over 2 s. Its end listener starts both
     * tasks only while running is set, so a cancel in onDestroy, which also reaches
     * onAnimationEnd, starts nothing.
     */
    private void startScaleAnimation() {
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0f, 2.5f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0f, 2.5f);
        scaleAnimation = ObjectAnimator.ofPropertyValuesHolder(scanIcon, scaleX, scaleY);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setInterpolator(new LinearInterpolator());
        scaleAnimation.start();
        scaleAnimation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (running) {
                    cleanText.setVisibility(View.VISIBLE);
                    uiHandler.post(addItemTask);
                    ThreadUtils.runOnPool(progressTask);
                }
            }
        });
    }


    /**
     * items exists before the view does, so it is ready before any row run. The host activity must
     * be a BoostActivity, or the cast fails.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        if (alphaAnimation != null && alphaAnimation.isRunning()) {
            alphaAnimation.cancel();
        }
        if (scaleAnimation != null && scaleAnimation.isRunning()) {
            scaleAnimation.cancel();
        }
        cancelCallbacks();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("BoostProgress", "onStop");
    }

    /**
     * running is set before the scale animation starts because its end listener checks it; the
     * flags are reset afterwards, still 2 s before either task can set them.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        running = true;
        progressView.setProgress(0);
        startScaleAnimation();
        animDone = false;
        scanDone = false;
    }

    /**
     * Row views kept as the row's tag so later runs can switch its spinner, label colour and icon
     * without looking them up again.
     */
    public final class BoostItemHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }
}
