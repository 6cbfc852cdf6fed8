/*
 * Drives the device's Wi-Fi connection flow as a single shared instance. System Wi-Fi broadcasts
 * feed onWifiStateChanged, onNetworkStateChanged, onScanResultsAvailable and
 * onSupplicantStateChanged, which update the shared connectInfo record and notify registered
 * listeners on the main thread. The public connect methods add or reuse a network configuration,
 * record the password attempt in pendingConnections and arm a 20-second timeout. Once the network
 * reports CONNECTED, onWifiConnected runs a type-specific web step and then checkWifiHttpResult,
 * whose result in onCheckResult decides whether the password is saved, marked invalid or reported
 * as failed. Scan results flow into AccessPointRepository and back out to scan listeners, and
 * EventBus mode events resume a share attempt that was parked when the system refused its
 * configuration.
 */
package com.zennora;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zennora.WifiConstants.PrefKeys;
import com.zennora.WifiConstants.ResultCode;
import com.zennora.WifiConstants.WifiType;
import com.obnelio.wifilib.database.store.APEntity;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

/**
 * 管理整个连wifi过程的类 包括扫描、连接、分享、取密码、寻址、网络测试等。
 */
public class WifiConnectManager {

    /**
     * Single instance created lazily by getInstance; it keeps the context passed on the first
     * call.
     */
    private static WifiConnectManager instance;

    /**
     * Context from the first getInstance call, used for the receiver registration, traffic
     * recording and report calls.
     */
    private final Context context;
    private final WifiManagerWrapper wifiManager;
    private WifiScanHandler wifiScanner;
    /**
     * Connectivity checker; checkWifiHttpResult reads its current SSID so that a second check for
     * the same network is not started.
     */
    private PortalChecker webChecker;
    private AccessPointRepository apRepository;
    /**
     * Stores password outcomes per access point: savePassword and setApValidity are called with 0
     * after an authentication failure and with 2 after a successful check, and uploadAps backs
     * downloadPasswordForScanAp.
     */
    private ApSyncManager apPasswordStore;

    /**
     * Mirrors NetworkInfo.isConnected from the last accepted network-state broadcast. It is
     * written after that broadcast is handled, so onWifiConnected runs only on a false-to-true
     * change, and supplicant events are ignored while it is true.
     */
    private AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Live record of the network being joined or used. Most notifications pass this object itself,
     * so listeners read its values as they are when the posted runnable runs, not as they were
     * when the event was raised.
     */
    private ConnectAccessPoint connectInfo = new ConnectAccessPoint();

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * new Handler() binds to the looper of the thread that creates the singleton, so the first
     * getInstance call must come from a thread that has a looper.
     */
    private Handler handler = new Handler();
    /**
     * Posts to the main looper; the token flow in onWifiConnected uses it to bring the check and
     * the portal load back onto the main thread from the pool thread.
     */
    private Handler webHandler = new Handler(Looper.getMainLooper());

    /**
     * checkScheduled and pendingKey are set together by startCheckTimer and cleared together by
     * resetCheckState.
     */
    private AtomicBoolean checkScheduled = new AtomicBoolean(false);
    /**
     * Gates onScanResultsAvailable: results are processed only after startScan has set it, and
     * stopScan clears it.
     */
    private AtomicBoolean scanRequested = new AtomicBoolean(false);
    /**
     * True from the start of an upload in downloadPasswordForScanAp until its callback runs, so a
     * request that overlaps a running one returns false.
     */
    private AtomicBoolean fetchingPassword = new AtomicBoolean(false);

    /**
     * SSID followed directly by BSSID, the same concatenation used for password keys; SSID "Cafe"
     * and BSSID "b1" give "Cafeb1".
     */
    private String pendingKey;

    /**
     * Stashed when addNetwork fails in connectShareNetwork. Mode event 3 retries the connect, and
     * event 1 turns Wi-Fi back on.
     */
    private boolean sharePending;
    private String shareSsid;
    private String shareBssid;
    private String sharePassword;
    private int shareSecurity;

    /**
     * Track repeated failed checks or timeouts for one SSID; a successful free-Wi-Fi check sets
     * both back to "" and 0.
     */
    private String failedSsid = "";
    private int failCount;

    /**
     * Password attempts keyed by SSID, each a ProbeTarget holding the password in url and a flag
     * that is true for share connects. An entry is consumed by the first authentication failure or
     * successful check for that SSID, and forgetNetwork drops it.
     */
    private HashMap<String, ProbeTarget> pendingConnections = new HashMap<>();

    /**
     * Wraps startCheckTimer so it can be posted to a handler.
     */
    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            startCheckTimer();
        }
    };

    /**
     * Registered without a handler, so onReceive runs on the main thread, and the four handlers
     * below and the fields they touch are used from that thread.
     */
    private final BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                onWifiStateChanged(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN));
            } else if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                onNetworkStateChanged(intent);
            } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                onScanResultsAvailable();
            } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                // Supplicant events drive connectInfo's state only before a connection is up;
                // afterwards network-state broadcasts drive it.
                if (!connected.get()) {
                    onSupplicantStateChanged(intent);
                }
            }
        }
    };


    /**
     * Scans whenever Wi-Fi reaches ENABLED. The enabling, disabled and disabling states only log,
     * and any other value, such as WIFI_STATE_UNKNOWN, stops scanning. Every state, including the
     * unhandled ones, is then posted through EventPoster.
     */
    private void onWifiStateChanged(int wifiState) {

        switch (wifiState) {
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_DISABLING:
                LogUtil.logDebug("wifi state enabling");
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                LogUtil.logDebug("wifi state scan");
                startScan();
                break;
            default:
                LogUtil.logDebug("wifi state pause");
                stopScan();
                break;
        }

        EventPoster.postEvent(wifiState);
        LogUtil.logDebug("handleWifiStateChanged:" + wifiState);
    }


    /**
     * Acts only when the supplicant has already fallen back to DISCONNECTED; otherwise it logs and
     * returns. It then clears a stored share BSSID that matches, consumes the SSID's pending
     * password and records it with status 0, sets a downloaded password's validity to 0, and, for
     * an app-started connect, forgets the configuration and resets connectInfo.
     */
    private void onAuthFailure(WifiInfo wifiInfo) {
        if (wifiInfo != null) {
            if (wifiInfo.getSupplicantState() != SupplicantState.DISCONNECTED) {
                LogUtil.logInfo("如果是这个热点验证错误了，SupplicantState == DISCONNECTED");
            } else {
                LogUtil.logInfo("onWifiAuthenticationFailure " + wifiInfo.toString());
                LogUtil.logInfo("onWifiAuthenticationFailure " + connectInfo.toString());

                String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
                String bssid = wifiInfo.getBSSID();
                String shareBssid = Prefs.getStringPref("Wifi_Share_Bssid", "");
                if (shareBssid.equals(bssid))
                    Prefs.setStringPref("Wifi_Share_Bssid", "");

                // Removed whether or not it is used below, so a later success for this SSID cannot
                // save the password that just failed.
                ProbeTarget pendingWork = pendingConnections.remove(ssid);
                if (WifiUtils.isValidBssid(bssid)) {
                    // The entity is looked up by connectInfo's BSSID, while the guard above checks
                    // the BSSID reported in wifiInfo.
                    APEntity apEntity = apRepository.loadEntity(connectInfo.getBssid());
                    if (apEntity != null) {
                        if (null != pendingWork && pendingWork.url != null) {
                            apPasswordStore.savePassword(apEntity.getBSSID(), apEntity.getSSID(), pendingWork.url, 0, 1);
                        }
                    }
                }

                if (connectInfo.getWifiType() == WifiType.DOWNLOAD_PASSWORD_WIFI) {
                    apPasswordStore.setApValidity(connectInfo.getBssid(), 0);
                }

                updateConnectInfo(wifiInfo);


                // A copy is taken because notifyConnectState only posts to the main thread and
                // connectInfo is reset below before those posts run; listeners therefore get the
                // values from before the reset.
                ConnectAccessPoint connectAccessPoint = new ConnectAccessPoint();
                connectAccessPoint.copyFrom(connectInfo);
                notifyConnectState(ConnectEvent.AuthenticationFailure, connectAccessPoint, 0);
                if (connectInfo.isConnectByApp()) {
                    // On success forgetNetwork has also dropped the ssid+bssid password key and
                    // any pending attempt for the SSID.
                    if (forgetNetwork(ssid, bssid)) {
                        LogUtil.logDebug(ssid + " 密码错误，且删除配置成功");
                        apRepository.removePasswordKey(ssid + bssid);
                    } else {
                        LogUtil.logDebug(ssid + " 密码错误，但删除配置失败了");
                    }

                    connectInfo.reset();
                    // Listeners receive AuthenticationFailure and then Disconnected, both carrying
                    // the pre-reset copy.
                    notifyConnectState(ConnectEvent.Disconnected, connectAccessPoint, 0);
                }
            }

        }
    }


    /**
     * Handles the result of the check started by checkWifiHttpResult. A result is dropped when the
     * device is no longer connected or is now on a different SSID than the one checked, so a late
     * result is never applied to another network.
     */
    private void onCheckResult(TestInfo testInfo) {

        LogUtil.logInfo("onGetCheckResult");

        WifiInfo currentInfo = wifiManager.getConnectionInfo();

        if (null == currentInfo || !connected.get()) {
            return;
        }

        String currentSsid = WifiUtils.stripQuotes(currentInfo.getSSID());
        String checkedSsid = WifiUtils.stripQuotes(testInfo.ssid);
        if (!WifiUtils.isSameSsid(currentSsid, checkedSsid)) {
            LogUtil.logError("测试时的wifi与测试完成之后的wifi不一致");
            return;
        }

        // Refreshes connectInfo from the current WifiInfo and the repository before the result is
        // written into it.
        updateConnectInfo(currentInfo);



        ResultCode resultCode = testInfo.resultCode;

        // Stores the result code with CONNECTED; onNetworkStateChanged, onWifiConnected and the
        // timeout task read it back to keep a SUCCESS result and to skip or stop re-checking.
        connectInfo.updateState(NetworkInfo.DetailedState.CONNECTED, resultCode);

        // First pass reports failures: FAIL, UNKNOWN and LOGIN send error 1005, and any other
        // non-SUCCESS code sends 1003 and counts a failure for the SSID. SUCCESS only does
        // bookkeeping here, and only for a connected, app-started free network.
        switch (resultCode) {
            case FAIL:
            case UNKNOWN:
            case LOGIN:
                notifyConnectState(ConnectEvent.ConnectFreeWifiFail, connectInfo, 1005);
                break;
            case SUCCESS:
                if (connectInfo.isConnected() && connectInfo.isConnectByApp() && connectInfo.isFreeWifi()) {
                    connectInfo.setConnectTime(System.currentTimeMillis());
                    resetCheckState();
                    // The A/B version defaults to 100 when unset and is passed to both the report
                    // and the traffic record.
                    int version = Prefs.getIntPref(PrefKeys.AB_VERSION, 100);
                    LogReporter.getInstance(context).report(version, connectInfo.getBssid(), connectInfo.getSsid());
                    // Mode 0 is recorded here when the session is confirmed; onWifiDisconnected
                    // records mode 1 when it ends.
                    new TrafficRecorder(context).recordSessionTraffic(0, version);
                    failedSsid = "";
                    failCount = 0;
                }
                break;
            default:
                notifyConnectState(ConnectEvent.ConnectFreeWifiFail, connectInfo, 1003);
                updateConnectFailed(connectInfo.getSsid());
                break;
        }

        // Second pass acts on SUCCESS alone: it stamps time and byte counters, uploads invalid
        // access points, sends Connected and decides what to store for the password.
        switch (resultCode) {
            case FAIL:
            case UNKNOWN:
            case LOGIN:
                break;
            case SUCCESS: {

                connectInfo.setConnectTime(System.currentTimeMillis());
                // Total received plus sent bytes at this moment, the baseline against which the
                // session's traffic can be measured.
                connectInfo.setConnectTraffic(TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes());
                String bssid = connectInfo.getBssid();
                // A new ApSyncManager on the application context is used here rather than the
                // apPasswordStore field.
                new ApSyncManager(AppContext.getAppContext()).uploadInvalidAps();

                notifyConnectState(ConnectEvent.Connected, connectInfo, 0);

                if (WifiUtils.isValidBssid(bssid)) {
                    LogUtil.logDebugWithTag("csc", "valid bssid");
                    LogUtil.logDebugWithTag("csc", "valid bssid ssid" + currentSsid);
                    // Consumes the attempt recorded by a connect method. When its password passes
                    // the WPA check it is saved with status 2; otherwise a downloaded password
                    // only has its validity set to 2.
                    ProbeTarget pendingWork = pendingConnections.remove(currentSsid);
                    LogUtil.logDebugWithTag("csc", pendingWork == null);
                    if (null != pendingWork)
                        LogUtil.logDebugWithTag("csc", pendingWork.url);

                    if (null != pendingWork && WifiUtils.isValidWpaPassword(pendingWork.url)) {
                        LogUtil.logDebug(pendingWork.enabled);
                        LogUtil.logDebugWithTag("csc", "modify");
                        apPasswordStore.savePassword(bssid, currentSsid, pendingWork.url, 2, 1);
                    } else {
                        if (connectInfo.getWifiType() == WifiType.DOWNLOAD_PASSWORD_WIFI) {
                            LogUtil.logDebugWithTag("csc", "upload wifi connect info");
                            apPasswordStore.setApValidity(bssid, 2);
                        }
                    }
                }

            }
            break;
        }
    }


    /**
     * Posts each notification to the main looper, so listeners run on the main thread after the
     * caller returns. Events map to listener methods this way: Connected to onSpeedTest with the
     * stored test URL, ConnectFreeWifiFail to onConnectError with the error code, Disconnected to
     * onConnected, Connecting to onConnecting, AuthenticationFailure to onStateChanged,
     * ConnectTimesUp to onTestResult, and ConnectedNotChecked to onDisconnected.
     */
    private void notifyConnectState(ConnectEvent event, ConnectAccessPoint connectAccessPoint, int error) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case Connected:

                        // An exception thrown by any listener here is caught and ignored, and
                        // listeners after the throwing one are not called for this event.
                        try {
                            for (WeakReference<ConnectStateListener> l : connectListeners) {

                                // Cleared references stay in the list and are skipped by this null
                                // check, because removeConnectListener clears entries instead of
                                // removing them.
                                if (l.get() != null) {
                                    l.get().onSpeedTest(connectAccessPoint, Prefs.getStringPref(PrefKeys.TEST_SPEED_URL, "http://ads.example/ad_count/getAd.php"), WifiConstants.TEST_SPEED_TIME);
                                }
                            }
                        }catch (Exception e){

                        }
                        break;

                    case ConnectFreeWifiFail:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {

                            if (l.get() != null) {
                                l.get().onConnectError(connectAccessPoint, error);
                            }
                        }
                        break;

                    case Disconnected:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {

                            if (l.get() != null) {
                                l.get().onConnected(connectAccessPoint);
                            }
                        }
                        break;

                    case Connecting:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {
                            if (l.get() != null) {
                                l.get().onConnecting(connectAccessPoint);
                            }
                        }
                        break;

                    case AuthenticationFailure:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {

                            if (l.get() != null) {
                                l.get().onStateChanged(connectAccessPoint);
                            }
                        }
                        break;

                    case ConnectTimesUp:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {

                            if (l.get() != null) {
                                l.get().onTestResult(connectAccessPoint, "http://ads.example/ad_count/getAd.php", WifiConstants.TEST_SPEED_TIME);
                            }
                        }
                        break;
                    case ConnectedNotChecked:
                        for (WeakReference<ConnectStateListener> l : connectListeners) {

                            if (l.get() != null) {
                                l.get().onDisconnected(connectAccessPoint);
                            }
                        }
                        break;
                }
            }
        });


    }

    /**
     * Unlike the other notifiers, this calls listeners directly on the caller's thread, which for
     * the upload path is whatever thread runs the upload callback. Success maps to onComplete and
     * failure to onError with the message.
     */
    private void notifyPasswordState(PasswordEvent event, boolean isSuccess, String message) {

        switch (event) {
            case GetPassword:
                for (WeakReference<ShareCallback> l : passwordListeners) {

                    if (l.get() != null) {
                        if (isSuccess) {
                            l.get().onComplete();
                        } else {
                            l.get().onError(message);
                        }

                    }
                }
                break;
        }
    }


    /**
     * Posts to the main looper and gives every live scan listener the same list object together
     * with the live connectInfo.
     */
    private void notifyScanResults(final List<AccessPoint> results) {

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<ApListListener> l : scanListeners) {

                    if (l.get() != null) {
                        l.get().onApListReady(results, connectInfo);
                    }
                }
            }
        });

    }

    /**
     * Last detailed state seen by onNetworkStateChanged, used to drop repeated broadcasts.
     */
    private NetworkInfo.DetailedState lastDetailedState;

    /**
     * Ignores a broadcast whose detailed state equals the previous one, such as two CONNECTED
     * broadcasts in a row. For the tracked SSID it updates the state, keeping a SUCCESS result
     * while connected or connecting. For another valid SSID it adopts the repository record if
     * connectInfo is empty, and otherwise resets connectInfo when that network is CONNECTED.
     */
    private void onNetworkStateChanged(Intent intent) {

        LogUtil.logDebug("handleNetworkStateChanged");

        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        // The SSID comes from the network info's extra field and is compared only after
        // stripQuotes.
        String ssid = info.getExtraInfo();
        NetworkInfo.State state = info.getState();
        NetworkInfo.DetailedState detailState = info.getDetailedState();

        LogUtil.logDebugWithTag("csc", "handleNetworkStateChanged");
        if (lastDetailedState == detailState) {
            LogUtil.logDebugWithTag("csc", "handleNetworkStateChanged return");
            return;
        }
        LogUtil.logDebugWithTag("csc", "ssid:" + ssid + " ," + "state:" + state + ","
                + "detailedState:" + detailState);

        lastDetailedState = detailState;

        if (WifiUtils.isSameSsid(WifiUtils.stripQuotes(ssid), connectInfo.getSsid())) {
            if (connectInfo.getApCheckResult() == ResultCode.SUCCESS
                    && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                connectInfo.updateState(detailState, ResultCode.SUCCESS);
            } else {
                connectInfo.updateState(detailState, null);
            }
            notifyConnectState(ConnectEvent.Connecting, connectInfo, 0);
        } else if (WifiUtils.isValidSsid(ssid)) {
            AccessPoint ap = apRepository.findBySsid(WifiUtils.stripQuotes(ssid));
            if (ap != null && !connectInfo.isValid()) {
                connectInfo.copyFrom(ap);
            } else if(NetworkInfo.State.CONNECTED == state) {
                connectInfo.reset();
            }
            if (connectInfo.isValid()) {
                connectInfo.updateState(detailState, null);
                notifyConnectState(ConnectEvent.Connecting, connectInfo, 0);
            }
        }


        // Disconnection is handled on every DISCONNECTED broadcast that passes the repeat filter.
        // Connection handling also needs the previous accepted broadcast to have been not
        // connected.
        if (NetworkInfo.State.DISCONNECTED == state) {
            onWifiDisconnected();
        } else if (NetworkInfo.State.CONNECTED == state) {
            if (!connected.get()) {
                onWifiConnected();
            }
        }

        connected.set(info.isConnected());
    }


    /**
     * Copies the system's view of the current network into connectInfo, then overlays the
     * repository record for the SSID. The connect-by-app flag read beforehand is restored when the
     * SSID is unchanged, so an app-started connect keeps its flag across refreshes; for a
     * different SSID the value set by updateFromWifiInfo stands.
     */
    private void updateConnectInfo(WifiInfo wifiInfo) {
        String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
        String lastSsid = connectInfo.getSsid();
        boolean lastConnect = connectInfo.isConnectByApp();

        connectInfo.updateFromWifiInfo(wifiInfo);

        if (WifiUtils.isSameSsid(ssid, lastSsid)) {
            connectInfo.setConnectByApp(lastConnect);
        }

        AccessPoint ap = apRepository.findBySsid(ssid);
        if (ap != null) {
            connectInfo.copyFrom(ap);
        }
    }

    /**
     * Counts repeats of the same SSID, ignoring case. "Cafe", "cafe", "Cafe" give 0, 1, 2; then
     * "Other" sets failedSsid to "Other" and the count to 0.
     */
    private void updateConnectFailed(String ssid) {
        LogUtil.logDebug("updateConnectFailedInfo");
        if (failedSsid.equalsIgnoreCase(ssid)) {
            failCount++;
        } else {
            failedSsid = ssid;
            failCount = 0;
        }

    }


    /**
     * Called once, from the constructor, on the context passed to the first getInstance call.
     */
    private void registerWifiReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        context.registerReceiver(wifiReceiver, filter);
    }


    /**
     * Processes results only for scans the app requested and, on API 23 and above, only when both
     * coarse and fine location permissions are granted; otherwise it returns without notifying
     * listeners.
     */
    private void onScanResultsAvailable() {

        LogUtil.logDebug("handleScanResultsAvailable");


        if (!scanRequested.get()) {
            LogUtil.logDebug("not triggered by app");
            return;

        }

        // SDK_INT above 22 means API 23 and later.
        if (Build.VERSION.SDK_INT > 22) {

            if (ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission
                    .ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(AppContext.getAppContext(), Manifest.permission
                            .ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                LogUtil.logDebugWithTag("csc", "request permission");

                return;
            }
        }

        // Results are read on the receiver's thread. The repository merge with the configured
        // networks, the listener post and the database save run through
        // ThreadUtils.runOnMainThread.
        List<ScanResult> results = wifiManager.getScanResults();
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Prefs.setLongPref(PrefKeys.LAST_SCAN_TIME,System.currentTimeMillis());
                apRepository.onScanResults(results, wifiManager.getConfiguredNetworks());
                LogUtil.logDebug("send call back");
                notifyScanResults(apRepository.getAccessPoints());
                // Listeners receive the list when the post runs, after it is persisted.
                apRepository.saveToDb();

                // For a connection the app did not start, connectInfo is refreshed from the newly
                // merged record for its SSID.
                AccessPoint ap = apRepository.findBySsid(connectInfo.getSsid());
                if (ap != null && connectInfo.isConnected() && !connectInfo.isConnectByApp()) {
                    connectInfo.copyFrom(ap);
                }


            }
        });

    }

    /**
     * Single shared timeout runnable; each connectByNetworkId call points it at the new SSID and
     * schedules it again.
     */
    private ConnectTimeoutTask timeoutTask = new ConnectTimeoutTask();

    /**
     * Always reports Disconnected with the live connectInfo, which is read when the post runs and
     * so may already show the reset below. Only an app-started, connected free network is reset
     * here, with its traffic recorded in mode 1 and the stored speed-test URL set back to its
     * default.
     */
    private void onWifiDisconnected() {
        LogUtil.logInfoWithTag("csc", "onWifiDisconnected");


        notifyConnectState(ConnectEvent.Disconnected, connectInfo, 0);

        if (connectInfo.isValid()) {

            if (connectInfo.isConnectByApp() && connectInfo.isFreeWifi() && connectInfo.isConnected()) {
                connectInfo.reset();
                new TrafficRecorder(context).recordSessionTraffic(1, Prefs.getIntPref(PrefKeys.AB_VERSION, 100));
                Prefs.setStringPref(PrefKeys.TEST_SPEED_URL, "http://ads.example/ad_count/getAd.php");
            }
        }

    }

    /**
     * Runs once per change to CONNECTED. When the link has a valid BSSID it reports
     * ConnectedNotChecked. Unless the same SSID has already passed its check, it refreshes
     * connectInfo, stamps time and traffic and starts the check; some Wi-Fi types first load a
     * page in a web view, and the WIFI_ID type also requests a portal address through AppLinkTask.
     */
    private void onWifiConnected() {
        LogUtil.logDebug("onWifiConnected");
        Prefs.setStringPref("pref_log","");

        Prefs.setStringPref("pref_log","wifi connected");

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        if (WifiUtils.isConnectedWithValidBssid(wifiInfo)) {
            String ssid = WifiUtils.stripQuotes(wifiInfo.getSSID());
            String bssid = wifiInfo.getBSSID();

            notifyConnectState(ConnectEvent.ConnectedNotChecked, connectInfo, 0);

            // For example, reconnecting to "Cafe" while connectInfo already holds "Cafe" with
            // SUCCESS skips this block, so no second check is run.
            if (!WifiUtils.isSameSsid(ssid, connectInfo.getSsid()) || connectInfo
                    .getApCheckResult() != ResultCode.SUCCESS) {

                LogUtil.logInfo("onWifiConnected " + ssid + "," + bssid);
                updateConnectInfo(wifiInfo);
                connectInfo.updateState(NetworkInfo.DetailedState.CONNECTED, null);
                connectInfo.setConnectTime(System.currentTimeMillis());
                connectInfo.setConnectTraffic(TrafficStats.getTotalRxBytes() + TrafficStats
                        .getTotalTxBytes());
                // The Wi-Fi type chooses the step before the check; every branch ends in
                // checkWifiHttpResult, either at once or from a completion callback.
                if (connectInfo.getWifiType().equals(WifiType.ZOOMY_WIFI)) {
                    LogUtil.logDebug("zoomy wifi");
                    checkWifiHttpResult();
                } else if(connectInfo.getWifiType().equals(WifiType.AIRPORT_WIFI)){
                    LogUtil.logDebug("air port wifi");
                    WifiCheckWebViewHelper.create(AppContext.getAppContext()).test("http://www.apple.com/library/test/success.html", WifiType.AIRPORT_WIFI, new DoneCallback() {
                        @Override
                        public void onDone() {
                            LogUtil.logDebug("airport wifi onWebviewLoadFinish");
                            checkWifiHttpResult();
                        }
                    });
                } else if (connectInfo.getWifiType().equals(WifiType.WIFI_ID_WIFI)) {
                    WifiCheckWebViewHelper.create(AppContext.getAppContext()).test("http://www.apple.com/library/test/success.html", WifiType.WIFI_ID_WIFI, new DoneCallback() {
                        @Override
                        public void onDone() {
                            LogUtil.logDebug("wifi id onWebviewLoadFinish");
                            // The token request runs off the main thread. A returned URL arrives
                            // through onError, is loaded by the login checker on the main thread,
                            // and only then is the HTTP check started. Without a URL, onComplete
                            // starts the check on the main thread.
                            ThreadUtils.runOnPool(new AppLinkTask(new ShareCallback() {
                                @Override
                                public void onComplete() {
                                    webHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkWifiHttpResult();
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String s) {
                                    webHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PortalLoginChecker.create(AppContext.getAppContext()).test(s, new DoneCallback() {
                                                @Override
                                                public void onDone() {
                                                    LogUtil.logDebug("on final address finish");
                                                    checkWifiHttpResult();
                                                }
                                            });
                                        }
                                    });
                                }
                            }));
                        }
                    });
                } else if (connectInfo.getWifiType().equals(WifiType.FREE_NET_WIFI)) {
                    LogUtil.logDebugWithTag("ibs", "wifi connected");
                    WifiCheckWebViewHelper.create(AppContext.getAppContext()).test("http://www.apple.com/library/test/success.html", WifiType.FREE_NET_WIFI, new DoneCallback() {
                        @Override
                        public void onDone() {
                            LogUtil.logDebugWithTag("ibs", "webview load success start to check wifi state");
                            checkWifiHttpResult();
                        }
                    });
                }else {
                    checkWifiHttpResult();
                }

            }


        }
    }



    /**
     * Marks a check as scheduled for the current SSID+BSSID key and asks the wrapper to refresh.
     * resetCheckState clears both fields again, as a successful free-Wi-Fi check does.
     */
    private void startCheckTimer() {
        checkScheduled.set(true);
        pendingKey = connectInfo.getSsid() + connectInfo.getBssid();
        wifiManager.refresh();
    }

    public void resetCheckState() {
        pendingKey = "";
        checkScheduled.set(false);
    }


    /**
     * Converts each supplicant state into a detailed state and reports Connecting. An
     * EXTRA_SUPPLICANT_ERROR of ERROR_AUTHENTICATING passes the current connection info to
     * onAuthFailure; when the extra is absent the error defaults to -1, which does not match.
     */
    protected void onSupplicantStateChanged(Intent intent) {
        SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);

        int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(supplicantState);
        connectInfo.updateState(detailedState, null);
        notifyConnectState(ConnectEvent.Connecting, connectInfo, 0);

        if (error == WifiManager.ERROR_AUTHENTICATING) {
            LogUtil.logError("Received authentication error event.");
            onAuthFailure(wifiManager.getConnectionInfo());
        }

    }


    /**
     * Collaborators are created before the receiver and EventBus registrations that start
     * delivering events to this instance. The isRegistered check keeps EventBus from rejecting a
     * second registration of the same subscriber.
     */
    private WifiConnectManager(Context context) {

        this.context = context;

        wifiManager = new WifiManagerWrapper(context);

        wifiScanner = new WifiScanHandler(context);

        webChecker = new PortalChecker();

        apRepository = new AccessPointRepository(context);

        apPasswordStore = new ApSyncManager(context);

        registerWifiReceiver();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }


    }

    /**
     * Double-checked lazy creation. The context argument is used only by the call that creates the
     * instance; later calls ignore it.
     */
    public static WifiConnectManager getInstance(Context context) {
        if (instance == null) {
            synchronized (WifiConnectManager.class) {
                if (instance == null) {
                    instance = new WifiConnectManager(context);
                }
            }
        }
        return instance;
    }


    /**
     * Listeners are held weakly, so a caller must keep its own strong reference to go on receiving
     * callbacks; adding the same listener twice gives two entries and two calls per event.
     */
    public void addScanListener(ApListListener scanListener) {
        scanListeners.add(new WeakReference<>(scanListener));
    }

    public void addPasswordListener(ShareCallback passwordListener) {
        passwordListeners.add(new WeakReference<>(passwordListener));
    }

    public void addConnectListener(ConnectStateListener connectStateListener) {
        connectListeners.add(new WeakReference<>(connectStateListener));
    }

    /**
     * Resets connectInfo and fills it from the given values, then overlays the repository record
     * that matches both SSID and security type, if one exists.
     */
    public void prepareConnect(String ssid, String bssid,
                               int security, int networkId) {
        connectInfo.reset();
        connectInfo.set(ssid, bssid, security, networkId);
        AccessPoint ap = apRepository.findBySsidAndType(ssid, security);
        if (ap != null) {

            connectInfo.copyFrom(ap);
        }
    }


    public void setScanEnabled(boolean enabled) {
        wifiScanner.setActive(enabled);
    }


    /**
     * The key is the SSID followed directly by the BSSID, as stored by the share and
     * stored-password connects.
     */
    public boolean hasSavedAp(String passwordKey) {
        return apRepository.hasPasswordKey(passwordKey);
    }

    /**
     * Removes the configuration by SSID alone; bssid only builds the password key. On success the
     * key and the pending attempt for the SSID are dropped too.
     */
    public boolean forgetNetwork(String ssid, String bssid) {

        boolean res = wifiManager.removeNetwork(null, ssid);

        if (res) {
            apRepository.removePasswordKey(ssid + bssid);
            pendingConnections.remove(ssid);
        }

        return res;
    }

    /**
     * Validates the SSID and the password for the security type, forgets any existing
     * configuration for the SSID, adds a fresh one and connects. The attempt is recorded, with the
     * share flag false, only after the add succeeds, so a failed add leaves no attempt behind.
     */
    public boolean connectByPassword(String ssid, String bssid,
                                     int security,
                                     String password) {

        LogUtil.logInfoWithTag("csc", "connectByPassword:" + ssid + ","
                + bssid + "," + security);

        if (!WifiUtils.isValidSsid(ssid) || !WifiUtils.isValidPasswordForType(security, password)) {
            return false;
        }

        forgetNetwork(ssid, bssid);

        int newNetworkId = wifiManager.addNetwork(null, ssid, password, security);

        LogUtil.logDebugWithTag("csc", "newNetworkId" + newNetworkId);
        if (!WifiUtils.isValidNetworkId(newNetworkId)) {
            LogUtil.logInfoWithTag("csc", "addNetwork fail");
            return false;
        } else {
            LogUtil.logInfoWithTag("csc", "addNetwork success " + newNetworkId);
            pendingConnections.remove(ssid);
            pendingConnections.put(ssid, new ProbeTarget(password, false));
            return connectByNetworkId(ssid, bssid,
                    security, newNetworkId);

        }

    }

    /**
     * Starts a check for connectInfo's SSID and type unless the checker already reports that SSID;
     * the result arrives in onCheckResult. The stored result becomes UNKNOWN once the check
     * starts, so until onCheckResult runs the network counts as not yet checked.
     */
    public void  checkWifiHttpResult() {
        LogUtil.logInfo("checkWifiHttpResult");
        String checkingSsid = connectInfo.getSsid();
        if (null != webChecker.getSsid() && webChecker.getSsid().equals(checkingSsid)) {
            LogUtil.logDebugWithTag("%s 已经在进行网络连通性测试了", checkingSsid);
        } else {
            LogUtil.logDebugWithTag("%s 开始进行网络连通性测试了", checkingSsid);
            webChecker.start(new PortalChecker.ResultListener() {
                @Override
                public void onResult(TestInfo testInfo) {
                    onCheckResult(testInfo);
                }
            }, checkingSsid, connectInfo.getWifiType());
            connectInfo.setApCheckResult(ResultCode.UNKNOWN);
        }
    }



    /**
     * Clears a matching weak reference in place instead of removing the entry; the notifiers' null
     * checks then skip the emptied entry. The same holds for the two methods below.
     */
    public void removeScanListener(ApListListener scanListener) {
        for (WeakReference<ApListListener> e : scanListeners) {
            if (scanListener == e.get()) {
                e.clear();
            }
        }
    }

    public void removePasswordListener(ShareCallback passwordListener) {
        for (WeakReference<ShareCallback> e : passwordListeners) {
            if (passwordListener == e.get()) {
                e.clear();
            }
        }
    }

    public void removeConnectListener(ConnectStateListener connectStateListener) {
        for (WeakReference<ConnectStateListener> e : connectListeners) {
            if (connectStateListener == e.get()) {
                e.clear();
            }
        }
    }


    /**
     * Asks the system to connect to an existing configuration; -1 is rejected without a call. On
     * success connectInfo is rebuilt by prepareConnect and marked app-started, and the shared
     * timeout task is aimed at this SSID and scheduled for 20000 ms.
     */
    public boolean connectByNetworkId(String ssid, String bssid,
                                      int security, int networkId) {

        LogUtil.logInfo( "connectByNetworkId:" + ssid + ","
                + bssid + "," + security + "," + networkId);

        if (-1 == networkId) {
            return false;
        } else {

            boolean res = wifiManager.connectNetwork(null, networkId);
            LogUtil.logDebug("connectNetworkResult" + res);
            if (res) {
                prepareConnect(ssid, bssid, security, networkId);
                connectInfo.setConnectByApp(true);

                timeoutTask.setSsid(ssid);
                ThreadUtils.postDelayedReplace(timeoutTask, 20000L);
            }
            return res;
        }


    }

    /**
     * Unlike connectByPassword, this does not forget an existing configuration first. When the add
     * succeeds it records the attempt with the share flag true and, if the connect call also
     * succeeds, stores the ssid+bssid password key.
     */
    public boolean connectShareNetwork(String ssid, String bssid,
                                       int security, String password) {

        LogUtil.logInfoWithTag("csc", "connectShareNetwork:" + ssid + ","
                + bssid + "," + security);

        if (!WifiUtils.isValidSsid(ssid)
                || !WifiUtils.isValidPasswordForType(security, password)) {
            return false;
        } else {

            int networkId = wifiManager.addNetwork(null, ssid, password, security);
            // When the system refuses the config, the attempt is stashed, Wi-Fi is turned
            // off, and false is returned through the final return.
            if (!WifiUtils.isValidNetworkId(networkId)) {
                LogUtil.logDebugWithTag("csc", "not valid ssid");
                sharePending = true;
                shareSsid = ssid;
                shareBssid = bssid;
                sharePassword = password;
                shareSecurity = security;
                setWifiEnabled(false);
                pendingConnections.remove(ssid);
                pendingConnections.put(ssid, new ProbeTarget(password, true));
            } else {
                LogUtil.logInfoWithTag("csc", "add map");
                pendingConnections.remove(ssid);
                pendingConnections.put(ssid, new ProbeTarget(password, true));

                LogUtil.logDebugWithTag("csc", "ssid" + ssid);
                boolean res = connectByNetworkId(ssid, bssid,
                        security, networkId);

                if (res) {

                    LogUtil.logDebugWithTag("csc", "share success");

                    apRepository.addPasswordKey(ssid + bssid);

                }
                return res;
            }

        }


        return false;
    }

    public boolean setWifiEnabled(boolean enabled) {
        return wifiManager.setWifiEnabled(null, enabled);
    }

    /**
     * Does nothing while Wi-Fi is off; otherwise it marks the scan as app-requested before
     * starting it, so the results broadcast is accepted.
     */
    public void startScan() {
        LogUtil.logDebug("startScan");

        if (!isWifiEnabled()) {
            LogUtil.logDebug("scan return");
            return;
        }
        scanRequested.set(true);
        wifiScanner.startScan();
    }


    /**
     * Connects with a password already stored for this BSSID. It stamps the attempt time, rejects
     * an invalid SSID or BSSID, and requires a stored entity whose password suits the security
     * type and whose validity is not 0. A valid network id is reused as is; otherwise a
     * configuration is added from the stored password, and the ssid+bssid key is stored if the
     * connect succeeds. No pending attempt is recorded here.
     */
    public boolean connectByStoredPassword(String ssid, String bssid,
                                           int security, int networkId) {

        LogUtil.logInfo("connectByCancryPassword:" + ssid + ","
                + bssid + "," + security + "," + networkId);
        Prefs.setLongPref(PrefKeys.LAST_SCAN_SSID_TIME,System.currentTimeMillis());

        if (!WifiUtils.isValidSsid(ssid) || !WifiUtils.isValidBssid(bssid)) {
            return false;
        }


        APEntity apEntity = apRepository.loadEntity(bssid);

        if (null == apEntity || !WifiUtils.isValidPasswordForType(security, apEntity.getPassword()) || apEntity.getIsValid() == 0) {
            LogUtil.logInfoWithTag("csc", "not valid password");
            return false;
        } else {

            boolean res = false;
            if (WifiUtils.isValidNetworkId(networkId)) {
                LogUtil.logInfoWithTag("csc", "connect");
                res = connectByNetworkId(ssid, bssid, security, networkId);
            } else {
                String password = apEntity.getPassword();
                int newNetworkId = wifiManager.addNetwork(null, ssid, password, security);

                if (!WifiUtils.isValidNetworkId(newNetworkId)) {

                    return false;
                } else {

                    res = connectByNetworkId(ssid, bssid,
                            security, newNetworkId);

                    if (res) {
                        apRepository.addPasswordKey(ssid + bssid);
                    }

                }

            }

            return res;
        }
    }


    /**
     * Clears scanRequested after stopping, so results that still arrive are ignored by
     * onScanResultsAvailable.
     */
    public void stopScan() {
        LogUtil.logDebug("stopScan");
        wifiScanner.stopScan();
        scanRequested.set(false);
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }


    public int getWifiState() {
        return wifiManager.getWifiState();
    }

    /**
     * Returns the live shared object, not a copy: callers see later changes, and their own changes
     * affect this manager.
     */
    public ConnectAccessPoint getConnectInfo() {
        return connectInfo;
    }


    /**
     * Replays the repository's current list to scan listeners without scanning; a null or empty
     * list sends nothing.
     */
    public void notifyCachedList() {

        List<AccessPoint> cachedList = apRepository.getAccessPoints();

        if (null != cachedList && cachedList.size() > 0) {
            notifyScanResults(cachedList);
        }

    }

    /*
    * cache是否为空
    * */
    public boolean isCacheEmpty() {
        // Null and an empty list both count as empty.
        List<AccessPoint> cachedList = apRepository.getAccessPoints();
        if (null == cachedList || cachedList.size() <= 0)
            return true;

        return false;
    }


    /**
     * Returns false without notifying when a download is already running or there is no network,
     * and returns false with an error callback when there are no scanned entries. Otherwise it
     * marks the download as running, uploads the entries and returns true. The outcome reaches
     * password listeners from the upload callback, which records the time on success and clears
     * the running flag in both cases.
     */
    public boolean downloadPasswordForScanAp() {

        LogUtil.logDebug("downloadPasswordForScanAp");

        if (fetchingPassword.get()) {
            LogUtil.logDebug("isFidning");
            return false;
        }

        if(!CommonUtils.isNetworkConnected(AppContext.getAppContext())){
            LogUtil.logDebug("network not avalibale");
            return false;
        }

        List<APEntity> apList = apRepository.getScanResultEntities();

        if (null == apList || apList.isEmpty()) {
            LogUtil.logDebug("scan empty");
            notifyPasswordState(PasswordEvent.GetPassword, false, "scan result empty");
            return false;
        }

        fetchingPassword.set(true);
        apPasswordStore.uploadAps(apList, new SyncCallback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                Prefs.setLongPref(PrefKeys.LAST_GET_WIFI_PASSWORD_TIME, System.currentTimeMillis());
                notifyPasswordState(PasswordEvent.GetPassword, true, null);
                fetchingPassword.set(false);
            }

            @Override
            public void onFailure(String errorMsg) {
                notifyPasswordState(PasswordEvent.GetPassword, false, " " + errorMsg);
                fetchingPassword.set(false);
            }
        });

        return true;
    }

    public void refreshWifi() {
        wifiManager.refresh();
    }

    @Subscribe
    public void onEventMainThread(Events.ModeEvent event) {

        LogUtil.logDebug("onEveztMainThread" + event.type);

        // Type 1 turns Wi-Fi back on after a stashed share. Type 3 replays it, then clears the
        // fields, including any that the call stashed again.
        switch (event.type) {
            case 1:
                if (sharePending) {
                    setWifiEnabled(true);
                    sharePending = false;
                }
                break;
            case 3:
                connectShareNetwork(shareSsid, shareBssid, shareSecurity, sharePassword);
                shareSsid = "";
                shareBssid = "";
                shareSecurity = 0;
                sharePassword = "";
                break;
        }
    }

    /**
     * Weakly held listeners in registration order; entries are never removed, only cleared.
     */
    private ArrayList<WeakReference<ApListListener>> scanListeners = new ArrayList<>();
    private ArrayList<WeakReference<ShareCallback>> passwordListeners = new ArrayList<>();
    private ArrayList<WeakReference<ConnectStateListener>> connectListeners = new ArrayList<>();

    /**
     * 连接超时
     */
    class ConnectTimeoutTask implements Runnable {

        /**
         * SSID the pending timeout belongs to, set by connectByNetworkId before each schedule.
         */
        public String ssid;

        private ConnectTimeoutTask() {
        }

        public synchronized void setSsid(String ssid) {
            this.ssid = ssid;
        }

        /**
         * Reports error 1002 and counts a failure only when connectInfo still tracks the same
         * SSID, its check has not reached SUCCESS and its network id is valid. A switch to another
         * SSID within the 20 seconds makes the run do nothing.
         */
        public void run() {

            LogUtil.logInfo("TimeoutRunnable run");

            if (null != connectInfo && WifiUtils.isSameSsid(ssid, connectInfo.getSsid())
                    && !connectInfo.getApCheckResult().equals(ResultCode.SUCCESS)
                    && WifiUtils.isValidNetworkId(connectInfo.getNetworkId())) {
                LogUtil.logError("connect timeout:" + connectInfo.getSsid());

                notifyConnectState(ConnectEvent.ConnectFreeWifiFail, connectInfo, 1002);
                updateConnectFailed(connectInfo.getSsid());
            }
        }
    }

    enum PasswordEvent {
        GetPassword
    }

    /**
     * Internal event names; notifyConnectState maps each one to a listener method.
     */
    enum ConnectEvent {
        Disconnected, Connected, Connecting, ConnectFreeWifiFail, ConnectTimesUp, AuthenticationFailure, ConnectedNotChecked
    }

    /**
     * Requests a portal address for the WIFI_ID flow on a pool thread, sending the stored token
     * URL-encoded as UTF-8 and the app's package name as query parameters. A null reply or an
     * exception calls onComplete, as does a status other than "success" or an empty url; any
     * non-empty url read from the reply is then passed to onError.
     */
    public class AppLinkTask implements Runnable {

        private ShareCallback callback;

        public AppLinkTask(ShareCallback callback) {
            this.callback = callback;
        }

        public void run() {

            LogUtil.logInfo("TimeoutRunnable run");

            // Stays empty unless parsing got as far as reading the url field, so the final check
            // passes a url to onError only when one was parsed.
            String url = "";
            try {
                String response = HttpClient.doGet("https://applink.wifi.id/GetInternetBySdk.php" +
                        "?token=" + URLEncoder.encode(Prefs.getStringPref(PrefKeys.ID_TOKEN, ""), "UTF-8") + "&pname=" + AppContext.getAppContext().getPackageName());
                if (response == null && callback != null) {
                    callback.onComplete();
                    return;
                }


                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                url = jsonObject.getString("url");

                if (!status.equals("success") || TextUtils.isEmpty(url)) {
                    if (callback != null)
                        callback.onComplete();
                }
            } catch (Exception e) {
                if (callback != null) {
                    callback.onComplete();
                }
            }

            if (!TextUtils.isEmpty(url)) {
                callback.onError(url);
            }

        }
    }
}
