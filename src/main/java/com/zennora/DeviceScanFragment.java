/*
 * Runs one network device scan for each created view and hands the result to the hosting
 * DevicesActivity. createView opens a UDP socket, inflates the layout with a single status row,
 * and submits scanTask to a pool thread. The task scans, closes the socket, sends what 0 with the
 * list to handler if the fragment is started, then saves each device to DeviceDatabase. onStart
 * and onStop toggle the scanning flag and the icon and radar animations, and onStop drops a result
 * that has not yet been delivered.
 */
package com.zennora;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.DevicesActivity;
import com.obnelio.wifi.view.RandomDevicesView;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class DeviceScanFragment extends BaseFragment {
    private DevicesActivity activity;
    private ImageView icon;
    private RandomDevicesView radar;
    private DatagramSocket socket;
    private ObjectAnimator rotateAnimator;

    /**
     * Bound to the looper of the thread that constructs the fragment. Message what 0 carries the
     * scan list, and its obj is cast to ArrayList, so scanDevices must return one or null.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);

            if (message.what == 0) {
                activity.showDevices((ArrayList<DeviceBean>) message.obj);
            }
        }
    };

    /**
     * Holds the status row's widgets; it is stored as that row's tag.
     */
    public final class ViewHolder {
        public ProgressBar progressBar;
        public TextView text;
        public ImageView icon;
    }

    /**
     * Written in onStart and onStop and read by scanTask on the pool thread to decide whether to
     * post a result.
     */
    private boolean scanning = false;

    // Scans the network in the background, posts the result while started and stores every device found
    private Runnable scanTask = new Runnable() {
        @Override
        public void run() {

            List<DeviceBean> list = DeviceScanner.scanDevices(socket);
            // Each view's socket serves only its one scan.
            if (socket != null) {
                socket.close();
            }
            // A scan that ends before onStart or after onStop posts nothing, but its devices are
            // still saved below.
            if (scanning) {
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = list;
                handler.sendMessage(message);
            }

            // A null or empty list saves nothing. The result is sent before saving starts, so
            // showDevices may run while devices are still being stored.
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    DeviceDatabase.getInstance().saveDevice(list.get(i));
                }
            }
        }
    };

    private View createView() {
        LogUtil.logDebug("initView");
        try {
            // If this throws, socket keeps its earlier value, null on first creation and closed
            // after an earlier scan, and scanTask hands that to scanDevices.
            socket = new DatagramSocket();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        View rootView = View.inflate(getContext(), R.layout.c8, null);
        icon = (ImageView) rootView.findViewById(R.id.ma);
        radar = (RandomDevicesView) rootView.findViewById(R.id.m8);
        LinearLayout rowContainer = (LinearLayout) rootView.findViewById(R.id.mb);
        View rowView = LayoutInflater.from(AppContext.getAppContext()).inflate(R.layout.c3, null);
        ViewHolder holder = new ViewHolder();
        holder.progressBar = (ProgressBar) rowView.findViewById(R.id.lr);
        holder.text = (TextView) rowView.findViewById(R.id.ls);
        holder.icon = (ImageView) rowView.findViewById(R.id.lq);
        rowView.setTag(holder);
        holder.text.setText(getResources().getString(R.string.c0));
        holder.text.setTextColor(getResources().getColor(R.color.df));
        rowContainer.addView(rowView);
        // The scan starts here rather than in onStart, so each new view runs one scan with its own
        // new socket.
        ThreadUtils.runOnPool(scanTask);
        return rootView;
    }

    private void startRotation() {
        rotateAnimator =
                ObjectAnimator.ofFloat(
                        icon, "rotation", 0.0F, 360.0F);
        rotateAnimator.setDuration(3000L);
        // At 3000 ms per turn with a linear interpolator the icon turns 120 degrees per second.
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.start();
        radar.startScanAnimation();
    }

    /**
     * The radar is stopped even when the rotation was never started or has already ended.
     */
    private void stopRotation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.cancel();
        }
        radar.stopScanAnimation();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The host must be a DevicesActivity, or this cast throws.
        activity = (DevicesActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                      ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onStart() {
        super.onStart();
        scanning = true;
        startRotation();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRotation();
        scanning = false;
        // Removes a result that was sent but not yet handled, so showDevices is not called after
        // stop.
        handler.removeMessages(0);
    }
}
