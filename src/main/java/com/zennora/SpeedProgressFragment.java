/*
 * Shows a live download speed test. Progress and final results come in through SpeedTestListener,
 * are turned into KB/s, are shown as a number with a unit, and drive a rotating needle. buildView
 * binds the views, sweeps the needle once, adds one progress row and may report an interrupted
 * test at once. onStart starts the tester with this fragment as its listener, and onStop stops it.
 * maxSpeed holds the peak progress speed, and showFinalResult sends it to the host
 * WifiEventListener. View updates are posted to a main-looper handler, so they run on the main
 * thread whatever thread calls in.
 */
package com.zennora;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.TestSpeedResult;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class SpeedProgressFragment extends BaseFragment implements SpeedTestListener {

    private SpeedTester speedTester;
    private TextView speedValue;
    private TextView speedUnit;
    private ImageView needleView;
    /**
     * Speed the needle points at now, used as the start angle of the next needle animation; starts
     * at 0.
     */
    private long lastSpeed;
    private ObjectAnimator needleAnimator;
    private Handler mainHandler;
    /**
     * Peak KB/s, raised only in showProgress and reported by showFinalResult.
     */
    private long maxSpeed;
    private WifiEventListener callback;

    public SpeedProgressFragment() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    private View buildView() {
        LogUtil.logDebug("initView");
        // Throws ClassCastException if the host activity does not implement WifiEventListener.
        callback = (WifiEventListener) getActivity();
        speedTester = new SpeedTester(AppContext.getAppContext());
        View view = View.inflate(getContext(), R.layout.db, null);
        needleView = (ImageView) view.findViewById(R.id.ma);
        speedValue = (TextView) view.findViewById(R.id.qi);
        speedUnit = (TextView) view.findViewById(R.id.qj);
        speedValue.setText("0");
        spinNeedle();
        LinearLayout container = (LinearLayout) view.findViewById(R.id.mb);

        // One progress row is inflated without a parent, and its ViewHolder is stored as the row's
        // tag.
        final View progressView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
        final SpeedProgressFragment.ViewHolder holder = new SpeedProgressFragment.ViewHolder();
        holder.progressBar = (ProgressBar) progressView.findViewById(R.id.lr);
        holder.label = (TextView) progressView.findViewById(R.id.ls);
        holder.icon = (ImageView) progressView.findViewById(R.id.lq);
        progressView.setTag(holder);
        holder.label.setText(getResources().getString(R.string.hk));
        holder.label.setTextColor(getResources().getColor(R.color.df));
        container.addView(progressView);
        LogUtil.logDebugWithTag("csc",WifiConnectManager.getInstance(AppContext.getAppContext()).getConnectInfo().getApCheckResult());
        // When the last connect result is not SUCCESS, the speed test stops and the host gets an
        // interrupted result at once: ek unit, value "0", flag true, speed 0.
        if(WifiConnectManager.getInstance(AppContext.getAppContext()).getConnectInfo().getApCheckResult()!=WifiConstants.ResultCode.SUCCESS){
            speedTester.stop();
            if (callback != null) {
                LogUtil.logDebugWithTag("csc","test interrupt");

                callback.onWifiEvent(AppContext.getAppContext().getResources().getString(R.string.ek), String.valueOf(0) ,true,0);

            }
        }



        return view;
    }

    /**
     * Each call builds a new 500 ms linear rotation from the angle of lastSpeed to the angle of
     * the new speed, then records the new speed.
     */
    private void animateNeedle(long speedInKb) {
        float startPoint = angleForSpeed(lastSpeed);
        float endPoint = angleForSpeed(speedInKb);
        LogUtil.logDebug("startPoint"+startPoint);
        LogUtil.logDebug("endPoint"+endPoint);
        needleAnimator = ObjectAnimator.ofFloat(needleView, "rotation", startPoint, endPoint);
        needleAnimator.setDuration(500L);
        needleAnimator.setRepeatCount(0);
        needleAnimator.setInterpolator(new LinearInterpolator());
        needleAnimator.start();
        lastSpeed = speedInKb;
    }

    // Maps a speed in KB/s to the needle's rotation angle.
    private long angleForSpeed(long speedInKb) {
        // Long division truncates before Math.floor. Examples: 100 gives -25, 150 gives 25 + 9 =
        // 34, 1023 gives 25 + 63 = 88, and 1024 gives 75 + 5 = 80. A negative speed stays at 0.
        long newAngle = 0 ;
        if (speedInKb >= 0 && speedInKb < 150) {
            newAngle = -125 + speedInKb;
        } else if (speedInKb >= 150 && speedInKb < 1024) {
            newAngle = (long)Math.floor(25 + speedInKb/16);

        } else if (speedInKb >= 1024) {
            newAngle = (long)Math.floor(75 + speedInKb/184);
        }
        return newAngle;
    }

    private void spinNeedle() {
        // Keyframes 0, 125, 0 and -125 over 1000 ms end at -125, the angle angleForSpeed gives for
        // 0 KB/s, which matches lastSpeed's start value.
        ObjectAnimator spinAnimator = ObjectAnimator.ofFloat(needleView, "rotation", 0, 125,0,-125);
        spinAnimator.setDuration(1000L);
        spinAnimator.setRepeatCount(0);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.start();
    }


    /**
     * The local speed is only logged. The reported figure is maxSpeed: under 900 it is shown in
     * whole KB/s with the ek unit, otherwise in MB with one decimal and the el unit. Example: 2300
     * / 1024 = 2.246, which is shown as "2.2".
     */
    public void showFinalResult(final TestSpeedResult result) {
        long time = Math.max(result.curTime - result.startTime, 1);
        final long speed = result.downloadedSize * 1000 / time / 1024;
        // Locale.US gives a dot separator that Double.parseDouble reads back, and the format keeps
        // at most four integer digits.
        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);
        nf.setMaximumIntegerDigits(4);
        final double mbSpeed = Double.parseDouble(nf.format(maxSpeed / 1024.0));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("onSuccess" + speed);
                LogUtil.logDebug("onSuccess" + maxSpeed);
                String value = null;
                String unit = null;
                if (maxSpeed < 900) {
                    speedValue.setText(String.valueOf(maxSpeed));
                    speedUnit.setText(AppContext.getAppContext().getResources().getString(R.string.ek));
                    value = "" + maxSpeed;
                    unit = AppContext.getAppContext().getResources().getString(R.string.ek) ;
                } else {
                    speedValue.setText(String.valueOf(mbSpeed));
                    speedUnit.setText(AppContext.getAppContext().getResources().getString(R.string.el));
                    value = "" + mbSpeed;
                    unit = AppContext.getAppContext().getResources().getString(R.string.el);
                }
                if (callback != null) {
                    LogUtil.logDebug("mission");
                    // The false flag marks a completed test, unlike the interrupted report sent
                    // from buildView.
                    callback.onWifiEvent(unit,value ,false,maxSpeed);
                }
            }
        });
    }


    @Override
    public void onProgress(Object result) {

        showProgress((TestSpeedResult) result);
    }


    public void showProgress(final TestSpeedResult result) {
        long curTime = result.curTime;
        long startTime = result.startTime;
        long downloadedSize = result.downloadedSize;
        // Elapsed time in ms, at least 1, so a report inside the first second has a speed too.
        // Example: 10,485,760 bytes over 5,120 ms → 2000 KB/s → shown as "2.0" with the el unit.
        long time = Math.max(curTime - startTime, 1);
        final long speed = downloadedSize * 1000 / time / 1024;
        // Updated before the post, so a later showFinalResult sees the peak.
        if (speed > maxSpeed) {
            maxSpeed = speed;
        }
        DecimalFormat nf = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        nf.setMinimumIntegerDigits(1);
        nf.setMaximumIntegerDigits(4);
        final double mbSpeed = Double.parseDouble(nf.format(speed / 1024.0));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtil.logDebug("onProgress" + speed);
                // Uses the same 900 KB/s switch between units as showFinalResult.
                if (speed < 900) {

                    speedValue.setText(String.valueOf(speed));
                    speedUnit.setText(AppContext.getAppContext().getResources().getString(R.string.ek));

                } else {
                    speedValue.setText(String.valueOf(mbSpeed));
                    speedUnit.setText(AppContext.getAppContext().getResources().getString(R.string.el));

                }
                // The needle always takes KB/s, whichever unit is displayed.
                animateNeedle(speed);
            }
        });
    }


    /**
     * Holds the progress row's views; it is stored as the row's tag.
     */
    public final class ViewHolder {
        public ProgressBar progressBar;
        public TextView label;
        public ImageView icon;
    }

    @Override
    public void onSuccess(Object result) {

        showFinalResult((TestSpeedResult) result);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each new view also creates a new SpeedTester and assigns the callback again.
        return buildView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // speedTester stays null until onCreateView builds the view, hence the checks here and in
        // onStop.
        if (speedTester != null)
            speedTester.start(this);
    }

    @Override
    public void onStop() {
        // The tester is stopped before super.onStop.
        if (speedTester != null)
            speedTester.stop();
        super.onStop();
    }
}
