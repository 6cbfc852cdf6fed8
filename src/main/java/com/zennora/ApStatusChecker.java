/*
 * Runs a self-reposting main-thread task that, every five seconds once startChecking is called,
 * reads the signal of the current connection into the connect info and tells the weakly held
 * listeners. All state is static, so listeners added through any instance share one list and one
 * loop. getStatusSummary builds the network, internet check and signal lines from that same
 * connect info, and the loop passes its first two lines to the listeners.
 */
package com.zennora;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.obnelio.wifi.R;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the current connection once started: every five seconds it reads the signal of the
 * connected network and tells its listeners, and it gives the three status lines the service's
 * notification shows (network, internet check, signal).
 */
public class ApStatusChecker {
    /**
     * Weak references keep a registered listener from being held alive by this list; cleared
     * entries are skipped.
     */
    private static final List<WeakReference<InfoListener>> listeners = new CopyOnWriteArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            check();
            // Reposted after every run, including runs that find no connection.
            handler.postDelayed(this, 5000);
        }
    };

    public ApStatusChecker(Context context) {
    }

    public void addListener(InfoListener listener) {
        listeners.add(new WeakReference<>(listener));
    }

    public void removeListener(InfoListener listener) {
        for (WeakReference<InfoListener> reference : listeners) {
            // Also drops references whose listener is gone; the copy-on-write list lets removal
            // happen during the loop.
            if (reference.get() == null || reference.get() == listener) {
                listeners.remove(reference);
            }
        }
    }

    public static void startChecking() {
        // Removing first keeps a single loop however often this is called, and restarts its
        // five-second wait.
        handler.removeCallbacks(checkTask);
        handler.post(checkTask);
    }

    private static void check() {
        ConnectAccessPoint connectInfo = WifiSdk.getConnectManager().getConnectInfo();
        if (!connectInfo.isConnected()) {
            // Without a connection no listener is told and the stored signal is left as it was.
            return;
        }
        WifiManager wifiManager = (WifiManager) AppContext.getAppContext().getSystemService(Context.WIFI_SERVICE);
        connectInfo.setRssi(wifiManager.getConnectionInfo().getRssi());
        String[] summary = getStatusSummary();
        for (WeakReference<InfoListener> reference : listeners) {
            InfoListener listener = reference.get();
            if (listener != null) {
                // Only the network and internet lines are passed; the signal reaches listeners
                // through the updated connect info.
                listener.onInfoChanged(summary[0], summary[1]);
                listener.onApUpdated(connectInfo);
            }
        }
    }

    /**
     * The network's name, its internet check and its signal, or "not connected" lines.
     */
    public static String[] getStatusSummary() {
        Context context = AppContext.getAppContext();
        ConnectAccessPoint connectInfo = WifiSdk.getConnectManager().getConnectInfo();
        if (!connectInfo.isConnected()) {
            String none = context.getString(R.string.status_none);
            return new String[]{context.getString(R.string.status_network, context.getString(R.string.status_not_connected)),
                    context.getString(R.string.status_internet, none), context.getString(R.string.status_signal, none)};
        }
        int checkText;
        switch (connectInfo.getApCheckResult()) {
            case SUCCESS:
                checkText = R.string.ig;
                break;
            case FAIL:
                checkText = R.string.et;
                break;
            case LOGIN:
                checkText = R.string.eu;
                break;
            case TIMEOUT:
                checkText = R.string.ev;
                break;
            default:
                // Any result besides the four named ones gets this text.
                checkText = R.string.ew;
                break;
        }
        int percent = WifiUtils.rssiToPercent(connectInfo.getRssi());
        return new String[]{context.getString(R.string.status_network, connectInfo.getSsid()),
                context.getString(R.string.status_internet, context.getString(checkText)),
                context.getString(R.string.status_signal, percent + "%")};
    }
}
