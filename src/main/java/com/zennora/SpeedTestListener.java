package com.zennora;

/**
 * Progress of the download speed test; both calls carry a TestSpeedResult and may come from any
 * thread.
 */
public interface SpeedTestListener {
    void onProgress(Object result);

    void onSuccess(Object result);
}
