/*
 * Keeps an ongoing notification that shows how many devices the latest local-network scan found,
 * plus three status strings, and keeps it current while the service lives. onCreate subscribes the
 * service to the shared connect manager, registers a screen-state receiver, posts a first
 * notification, starts ApStatusChecker and schedules scanTask once a second. Each tick copies the
 * status summary into summaryTexts and redraws with the last stored count. When DeviceScanner
 * allows it, the tick also runs scanWifi on a pool thread, whose result comes back through
 * resultHandler as a new count. Connection callbacks swap the socket kept in AppContext that the
 * scanner uses, and onDestroy undoes the registrations and the timer.
 */
package com.obnelio.wifi.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.zennora.AccessPoint;
import com.zennora.ApListListener;
import com.zennora.ApStatusChecker;
import com.zennora.AppContext;
import com.zennora.ConnectAccessPoint;
import com.zennora.ConnectStateListener;
import com.zennora.DeviceBean;
import com.zennora.DeviceScanner;
import com.zennora.LogUtil;
import com.zennora.Prefs;
import com.zennora.ScreenStateManager;
import com.zennora.ThreadUtils;
import com.zennora.WifiConnectManager;
import com.zennora.WifiScanHandler;
import com.zennora.WifiSdk;
import com.zennora.WifiUtils;
import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.FlashLightActivity;
import com.obnelio.wifi.activity.SpeedTestActivity;
import com.obnelio.wifi.activity.VpMainActivity;

import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class WifiService extends Service implements ScreenStateManager.Listener, ApListListener, ConnectStateListener {
    private final String wifiAction = "com.obnelio.wifi.wifi";
    private final String boostAction = "com.obnelio.wifi.boost";
    private Context appContext;
    private WifiConnectManager connectionManager;
    private BroadcastReceiver screenReceiver;
    private WifiScanHandler scanHandler;
    private boolean needsRebuild = true;
    private NotificationManager notificationManager;
    private RemoteViews notificationViews;
    private NotificationCompat.Builder notificationBuilder;
    private AtomicBoolean scanning = new AtomicBoolean(false);
    private Handler mainHandler = new Handler();
    private WindowManager windowManager = null;
    private AtomicBoolean running = new AtomicBoolean(true);

    private Timer scanTimer;

    private String[] summaryTexts;
    /**
     * Runs on the thread that built the service. scanWifi posts what -1 with the scanned list, and
     * the list's size becomes the shown device count, so results from the pool thread reach
     * updateNotification here rather than on the worker.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case -1:
                    ArrayList<DeviceBean> deviceBeans = (ArrayList<DeviceBean>) message.obj;
                    updateNotification(deviceBeans.size());
                    break;
                default:
                    break;
            }
        }
    };

    @TargetApi(16)
    private synchronized void updateNotification(int deviceCount) {
        LogUtil.logDebug("notification");
        notifyCount = deviceCount;
        try {
            notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // needsRebuild is never set to false in this class, so the builder and RemoteViews are
            // recreated on every call; the null checks cover the first call.
            if (needsRebuild || notificationBuilder == null || notificationViews == null) {
                notificationBuilder = new NotificationCompat.Builder(this, "wifi_service");
                notificationViews = new RemoteViews(this.getPackageName(), R.layout.cw);
                notificationBuilder.setContent(notificationViews);
                notificationBuilder.setSmallIcon(R.drawable.ot);
                notificationBuilder.setWhen(1234567890L);
                notificationBuilder.setAutoCancel(false);
                notificationBuilder.setOngoing(true);
                notificationBuilder.build().flags |= Notification.FLAG_ONGOING_EVENT;
                notificationBuilder.build().flags |= Notification.FLAG_NO_CLEAR;
            }
            // -1 means there is no count to show, as after onConnected, so only the label is
            // written; otherwise a count such as 5 becomes "5 " followed by the label.
            if (deviceCount == -1) {
                notificationViews.setTextViewText(R.id.pn, "" + getResources().getString(R.string.dr));
            } else {
                notificationViews.setTextViewText(R.id.pn, deviceCount + " " + getResources().getString(R.string.dr));
            }
            // summaryTexts must hold at least three entries; indexes 1, 0 and 2 fill three
            // separate text views.
            notificationViews.setTextViewText(R.id.ps, summaryTexts[1] + "");
            notificationViews.setTextViewText(R.id.pu, summaryTexts[0] + "");
            notificationViews.setTextViewText(R.id.pl, summaryTexts[2] + "");
            bindClickIntents(notificationViews);
            // Reusing id 124 makes each call replace the previous notification instead of adding
            // another one.
            notificationManager.notify(124, notificationBuilder.build());
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }

    /**
     * Attaches a launch intent to five clickable views. Each intent opens its activity in a new
     * task with CLEAR_TOP, and VpMainActivity is opened with different extras (home 1, device 1,
     * device 2).
     */
    private void bindClickIntents(RemoteViews rv) {

        Intent coupon = new Intent(this, VpMainActivity.class);
        coupon.putExtra("home", 1);
        coupon.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.pi, PendingIntent.getActivity(this, 0, coupon, PendingIntent.FLAG_IMMUTABLE));

        // Distinct request codes keep PendingIntents that differ only in extras apart
        Intent device = new Intent(this, VpMainActivity.class);
        device.putExtra("device", 1);
        device.putExtra("is_open_connection_device", true);
        device.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.pm, PendingIntent.getActivity(this, 0x0001, device, PendingIntent.FLAG_IMMUTABLE));

        Intent scan = new Intent(this, SpeedTestActivity.class);
        scan.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.pj, PendingIntent.getActivity(this, 0X0002, scan, PendingIntent.FLAG_IMMUTABLE));

        Intent flash = new Intent(this, FlashLightActivity.class);
        flash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.po, PendingIntent.getActivity(this, 0X0003, flash, PendingIntent.FLAG_IMMUTABLE));

        Intent speed = new Intent(this, VpMainActivity.class);
        speed.putExtra("device", 2);
        speed.putExtra("is_open_connection_device", true);
        speed.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        rv.setOnClickPendingIntent(R.id.pq, PendingIntent.getActivity(this, 0X0004, speed, PendingIntent.FLAG_IMMUTABLE));
    }

    /**
     * Must run after screenReceiver has been created in onCreate, and must stay paired with the
     * unregisterReceiver call in onDestroy.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logDebug("startservice");
        // Notification channels exist only from API 26. The id "wifi_service" must match the one
        // given to the builder in updateNotification, and low importance keeps the notification
        // silent.
        if (Build.VERSION.SDK_INT >= 26) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("wifi_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        appContext = AppContext.getAppContext();
        connectionManager = WifiSdk.getConnectManager();
        // Both registrations must stay paired with the removals in onDestroy, or the connect
        // manager keeps calling a destroyed service.
        connectionManager.addConnectListener(this);
        connectionManager.addScanListener(this);

        IntentFilter actionFilter = new IntentFilter();
        scanHandler = new WifiScanHandler(appContext);
        actionFilter.addAction(wifiAction);
        actionFilter.addAction(boostAction);
        screenReceiver = new ScreenReceiver();
        registerScreenReceiver();

        ConnectAccessPoint connectInfo = connectionManager.getConnectInfo();
        connectInfo.getSsid();
        WifiUtils.rssiToPercent(connectInfo.getRssi());
        // Posts the first notification with a count of 0 before any scan has run.
        updateNotification(0);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        startForegroundCompat();

        scanTimer = new Timer();
        ApStatusChecker.startChecking();

        // The first run comes after one second, then one run per second on the Timer's own
        // background thread.
        scanTimer.schedule(scanTask, 1000, 1000);
    }

    /**
     * Runs on the Timer thread. Catching every exception keeps one failed tick from ending the
     * schedule, because an exception escaping a TimerTask cancels the whole Timer.
     */
    TimerTask scanTask = new TimerTask() {
        @Override
        public void run() {
            try {
                summaryTexts = ApStatusChecker.getStatusSummary();
                updateNotification(notifyCount);

                if (DeviceScanner.isScanAllowed()) {
                    scanWifi();
                }
            } catch (Exception ignore) {
            }
        }
    };

    /**
     * Records the scan start time in prefs, then scans on a pool thread so the caller (the Timer
     * thread or a connection callback) is not blocked. A null result or an exception posts nothing
     * and leaves the shown count unchanged.
     */
    public void scanWifi() {
        Prefs.setLongPref("scanTime", System.currentTimeMillis());
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // The socket is read from AppContext at this moment. onSpeedTest replaces it
                    // and onConnected clears it.
                    ArrayList<DeviceBean> devices = DeviceScanner.scanDevices(AppContext.getSocket());
                    if (devices != null) {
                        Message msg = resultHandler.obtainMessage();
                        msg.obj = devices;
                        msg.what = -1;
                        resultHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ThreadUtils.runOnPool(r);

    }

    /**
     * Starts ScreenStateManager when the screen turns on. When the screen turns off, it stops the
     * manager and replaces the "app_unlocked" preference with an empty set. Both events are logged
     * under tag "qgl".
     */
    class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_ON)) {
                ScreenStateManager.getInstance(AppContext.getAppContext()).start();
                LogUtil.logInfoWithTag("qgl", "收到开屏广播了");
            }
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                LogUtil.logInfoWithTag("qgl", "收到关屏广播了");

                Prefs.setStringSetPref("app_unlocked", new HashSet<String>());
                ScreenStateManager.getInstance(AppContext.getAppContext()).stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the receiver and listener registrations and the timer made in onCreate.
        unregisterReceiver(screenReceiver);
        connectionManager.removeConnectListener(this);
        connectionManager.removeScanListener(this);
        // Stops further ticks; a tick that is already running may still finish.
        scanTimer.cancel();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so the scan and
        // notification update run only for real start requests. The count comes from the "count"
        // extra and defaults to 0.
        if (intent != null) {
            LogUtil.logDebug("onStartCommand");
            connectionManager.startScan();
            int deviceCount = intent.getIntExtra("count", 0);

            updateNotification(deviceCount);
            LogUtil.logDebug("wifiManagerstartScan");
        }
        super.onStartCommand(intent, flags, startId);
        return START_STICKY;
    }

    private int notifyCount = 0;

    @Override
    public void onConnecting(ConnectAccessPoint ap) {

    }

    @Override
    public void onConnected(ConnectAccessPoint ap) {
        // After a connection, shows the label without a count and clears the shared socket until
        // onSpeedTest supplies a new one.
        updateNotification(-1);
        AppContext.setSocket(null);
    }

    @Override
    public void onDisconnected(ConnectAccessPoint ap) {

    }


    @Override
    public void onConnectError(ConnectAccessPoint ap, int error) {
        // Cancels notification id 100, not the id 124 that this service posts.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);

    }

    @Override
    public void onStateChanged(ConnectAccessPoint ap) {

    }

    @Override
    public void onTestResult(ConnectAccessPoint ap, String type, long costTime) {
    }

    @Override
    public void onSpeedTest(ConnectAccessPoint ap, String duration, long speed) {
        // Cancels notification 100 and opens a fresh DatagramSocket for the scanner; the previous
        // socket stays if creation fails. It then clears the "pinAddr" preference and starts a
        // device scan at once instead of waiting for a timer tick.
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(100);
        LogUtil.logDebug("wifiok");
        try {
            AppContext.setSocket(new DatagramSocket());
        } catch (SocketException e) {
            e.printStackTrace();
        }
        Prefs.setStringPref("pinAddr", "");
        scanWifi();
    }

    @Override
    public void onToggle(String ssid, boolean isOpen) {

    }

    @Override
    public void onApListReady(List<AccessPoint> result, ConnectAccessPoint info) {
        LogUtil.logDebugWithTag("csc", "onGetScanResultService");
    }


    private String pendingPin = "";


    /**
     * Calls startForeground with a blank notification only on API levels below 18; on newer levels
     * this method does nothing.
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT < 18) {
                try {
                    LogUtil.logDebug("startForeground");
                    startForeground(78788791, new Notification());
                } catch (Exception e) {
                    LogUtil.logError(e);
                }
            }
        } catch (Exception e) {
            LogUtil.logError(e);
        }
    }
}
