package com.zennora;

/**
 * The speed test's readings: unit and value as shown, whether it is the last one, and the peak in
 * KB/s.
 */
public interface WifiEventListener {
    void onWifiEvent(String unit, String value, boolean isLast, long peakKBps);
}
