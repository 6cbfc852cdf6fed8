package com.zennora;

/**
 * Connection events of WifiConnectManager; see notifyConnectState for which event calls which
 * method. Every call runs on the main thread.
 */
public interface ConnectStateListener {
    void onConnecting(ConnectAccessPoint ap);

    void onConnected(ConnectAccessPoint ap);

    void onConnectError(ConnectAccessPoint ap, int error);

    void onDisconnected(ConnectAccessPoint ap);

    void onSpeedTest(ConnectAccessPoint ap, String url, long time);

    void onTestResult(ConnectAccessPoint ap, String url, long time);

    void onStateChanged(ConnectAccessPoint ap);
}
