/*
 * Shows the steps of a Wi-Fi connection as a scrolling checklist and ends in a success or failure
 * view. onCreateView posts addStepRunnable, which adds up to four labelled rows at 100 to 499 ms
 * intervals, ticking off each previous row. Between onStart and onStop the dialog is registered as
 * a ConnectStateListener on the controller. The error, speed-test, disconnect and state-change
 * callbacks stop the stepping and update the rows or show a result view, which dismisses the
 * dialog 1000 ms later. Error 1005 counts as success, and onStop both unregisters and dismisses.
 */
package com.zennora;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.view.TickAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ConnectProgressDialog extends BaseDialogFragment implements ConnectStateListener {
    private View rootView = null;
    private LinearLayout stepContainer;
    private ScrollView scrollView;
    private ProgressBar progressBar;
    private TickAnimationView tickView;
    /**
     * Rows kept by addStepRunnable, at most four, plus any row added by onDisconnected; callbacks
     * read the newest entry to mark it.
     */
    private List<View> stepViews;
    private TextView ssidText;
    private RelativeLayout successLayout;
    private RelativeLayout failureLayout;
    /**
     * Count of runs of addStepRunnable that added a row; it stops growing at 4.
     */
    private int stepIndex;
    /**
     * Last callback seen: 1 connecting, 2 state changed, 3 disconnected, 4 speed test.
     */
    private int status;
    private TextView titleText;
    /**
     * Source of the SSID and of the connection callbacks; set in onCreate.
     */
    private WifiConnectManager controller;
    /**
     * Main-looper handler, so the step runs and the delayed dismissals run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable addStepRunnable = new Runnable() {
        @Override
        public void run() {
            // Marks the previous row finished once a row exists. At stepIndex 4 the check fails,
            // so the fourth row keeps its spinner until a callback settles it.
            if (stepViews != null && stepViews.size() > 0 && stepIndex != 0 && stepViews.get(stepIndex - 1) != null && stepIndex < 4) {
                ConnectStepHolder holder = (ConnectStepHolder) stepViews.get(stepIndex - 1).getTag();
                // The spinner keeps its space, so the row does not shift when the icon appears.
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.icon.setImageDrawable(ContextCompat.getDrawable(AppContext.getAppContext(), R.drawable.kj));
                holder.label.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.az));
                holder.icon.setVisibility(View.VISIBLE);
            }
            // A row is inflated on every run, but at stepIndex 4 it is neither labelled, kept nor
            // added.
            View stepView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
            ConnectStepHolder stepHolder = new ConnectStepHolder();
            stepHolder.progressBar = (ProgressBar) stepView.findViewById(R.id.lr);
            stepHolder.label = (TextView) stepView.findViewById(R.id.ls);
            stepHolder.icon = (ImageView) stepView.findViewById(R.id.lq);
            stepView.setTag(stepHolder);
            // Only shown rows are kept, so callbacks update the last visible row.
            if (stepIndex < 4) {
                stepViews.add(stepView);
            }
            // For example, the run with stepIndex 1 ticks row 0, adds row 1 labelled g4 and raises
            // stepIndex to 2.
            if (stepIndex == 0) {
                stepHolder.label.setText(AppContext.getAppContext().getResources().getString(R.string.f0));
            } else if (stepIndex == 2) {
                stepHolder.label.setText(AppContext.getAppContext().getResources().getString(R.string.cm));
            } else if (stepIndex == 1) {
                stepHolder.label.setText(AppContext.getAppContext().getResources().getString(R.string.g4));
            } else if (stepIndex == 3) {
                stepHolder.label.setText(AppContext.getAppContext().getResources().getString(R.string.dc));
            }

            LogUtil.logDebugWithTag("csc", stepIndex);
            // Only the first four runs add a row and reschedule, so stepping stops by itself after
            // the fourth row. Removing pending copies first keeps at most one queued, and the
            // delay is 100 to 499 ms.
            if (stepIndex < 4) {
                LogUtil.logDebugWithTag("csc", "addview");
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AppContext.getAppContext(), 40.0F));
                stepContainer.addView(stepView, lp);
                stepIndex++;
                stopStepping();
                handler.postDelayed(this, new Random().nextInt(400) + 100);
            }
            // Posted so the scroll runs after the new row has been laid out.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            });
        }
    };

    /**
     * View references for one row, stored as the row's tag so callbacks can restyle a row found
     * through stepViews.
     */
    public final class ConnectStepHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }

    /**
     * Drops any queued addStepRunnable, so no further rows are added.
     */
    private void stopStepping() {
        try {
            handler.removeCallbacks(addStepRunnable);
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }

    /**
     * Used by onStop to end the stepping and close the dialog.
     */
    private void stopAndDismiss() {
        stopStepping();
        dismissAllowingStateLoss();
    }

    /**
     * Replaces the checklist with the success view and tick animation, then dismisses after 1000
     * ms; dismissAllowingStateLoss lets that run even after the state has been saved.
     */
    private void showSuccess() {
        titleText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.VISIBLE);
        tickView.playTickAnimation();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 1000);
    }

    /**
     * Same as showSuccess but with the failure view and no animation; the success view is hidden
     * as well.
     */
    private void showFailure() {
        titleText.setText("");
        scrollView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        successLayout.setVisibility(View.GONE);
        failureLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissAllowingStateLoss();
            }
        }, 1000);
    }

    @Override
    public void onConnecting(ConnectAccessPoint accessPoint) {

        // Only records the state and scrolls; the stepping keeps running.
        status = 1;
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

    @Override
    public void onConnectError(ConnectAccessPoint ap, int error) {
        LogUtil.logDebug("onConnectFreeWifiFailure");
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        stopStepping();
        // Error 1005 is handled as a success, and the last row is left as it is.
        if (error == 1005) {
            showSuccess();
            return;
        }
        // Marks the newest kept row as failed, with the connect_failed text and the o1 icon. With
        // no rows yet, nothing changes before the failure view.
        if (stepViews != null && stepViews.size() > 0 && stepIndex > 0 && stepViews.get(stepViews.size() - 1) != null) {
            ConnectStepHolder holder = (ConnectStepHolder) stepViews.get(stepViews.size() - 1).getTag();
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.label.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.az));
            holder.label.setText(AppContext.getAppContext().getResources().getString(R.string.connect_failed));
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(ContextCompat.getDrawable(AppContext.getAppContext(), R.drawable.o1));
        }
        showFailure();

    }

    @Override
    public void onSpeedTest(ConnectAccessPoint ap, String url, long time) {
        LogUtil.logDebug("auto onWifiConnected");
        status = 4;
        stopStepping();
        // Marks the newest kept row as done, with the d_ text and the kj icon, before the success
        // view.
        if (stepViews != null && stepViews.size() > 0 && stepIndex > 0 && stepViews.get(stepViews.size() - 1) != null) {
            LogUtil.logDebug("add1");
            ConnectStepHolder holder = (ConnectStepHolder) stepViews.get(stepViews.size() - 1).getTag();
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.label.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.az));
            holder.label.setText(getResources().getString(R.string.d_));
            holder.icon.setImageDrawable(ContextCompat.getDrawable(AppContext.getAppContext(), R.drawable.kj));
            holder.icon.setVisibility(View.VISIBLE);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
        showSuccess();
    }

    @Override
    public void onDisconnected(ConnectAccessPoint ap) {
        LogUtil.logDebug("onWifiConnectedNotCheck");
        stopStepping();
        status = 3;
        LogUtil.logDebugWithTag("csc", "mStatus" + stepIndex);
        try {
            // stepIndex is at least 1 whenever rows exist, so stepIndex - 1 is the newest shown
            // row. Any error in this block is logged and the scroll below still runs.
            if (stepViews != null && stepViews.size() > 0 && stepViews.get(stepIndex - 1) != null) {
                LogUtil.logDebug("add2");
                ConnectStepHolder holder = (ConnectStepHolder) stepViews.get(stepIndex - 1).getTag();
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.label.setTextColor(ContextCompat.getColor(AppContext.getAppContext(), R.color.az));
                holder.icon.setVisibility(View.VISIBLE);
            }
            // Appends a da row that keeps its spinner; the stepping was stopped above, so this
            // stays the last row.
            View stepView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
            ConnectStepHolder stepHolder = new ConnectStepHolder();
            stepHolder.progressBar = (ProgressBar) stepView.findViewById(R.id.lr);
            stepHolder.label = (TextView) stepView.findViewById(R.id.ls);
            stepHolder.icon = (ImageView) stepView.findViewById(R.id.lq);
            stepView.setTag(stepHolder);
            stepHolder.label.setText(AppContext.getAppContext().getResources().getString(R.string.da));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtils.dpToPx(AppContext.getAppContext(), 40.0F));
            stepViews.add(stepView);
            stepContainer.addView(stepView, lp);
        } catch (Exception e) {
            LogUtil.logError(e);
        }
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onTestResult(ConnectAccessPoint ap, String url, long time) {
        // A test result always ends in the failure view, whatever its arguments.
        showFailure();
    }


    @Override
    public void onConnected(ConnectAccessPoint ap) {
        // Only logged; no view changes.
        LogUtil.logDebug("auto onWifiDisconnected");
    }

    @Override
    public void onStateChanged(ConnectAccessPoint ap) {
        LogUtil.logDebug("auto onWifiDisconnected");
        // Any state change ends the dialog as a failure.
        status = 2;
        stopStepping();
        showFailure();
    }


    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The controller and the row list are set here, before onCreateView uses them.
        setStyle(STYLE_NO_TITLE, R.style.ew);
        this.controller = WifiSdk.getConnectManager();
        this.stepViews = new ArrayList();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.cn, container);
        stepContainer = (LinearLayout) rootView.findViewById(R.id.o5);
        scrollView = (ScrollView) rootView.findViewById(R.id.mb);
        ssidText = (TextView) rootView.findViewById(R.id.o2);
        titleText = (TextView) rootView.findViewById(R.id.o3);
        successLayout = (RelativeLayout) rootView.findViewById(R.id.o6);
        failureLayout = (RelativeLayout) rootView.findViewById(R.id.o9);
        // Shows the SSID the controller reports for the current connection.
        ssidText.setText(controller.getConnectInfo().getSsid());
        progressBar = (ProgressBar) rootView.findViewById(R.id.o4);
        tickView = (TickAnimationView) rootView.findViewById(R.id.f7);
        // The ki view closes the dialog at any time.
        rootView.findViewById(R.id.ki).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // Starts the step sequence as soon as the view is built.
        handler.post(addStepRunnable);
        return rootView;
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered for connection callbacks only while started.
        controller.addConnectListener(this);
        // Fixes the window at 290 by 270 dp, and a touch outside does not close it.
        getDialog().getWindow().setLayout(CommonUtils.dpToPx(AppContext.getAppContext(), 290.0f), CommonUtils.dpToPx(AppContext.getAppContext(), 270.0f));
        getDialog().setCanceledOnTouchOutside(false);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters and then dismisses, so the dialog does not outlive a stop; stopAndDismiss
        // stops the stepping once more.
        controller.removeConnectListener(this);
        stopStepping();
        stopAndDismiss();
    }

}
