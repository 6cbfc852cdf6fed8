package com.obnelio.wifi.bean;

/**
 * A reading of the download speed test: bytes downloaded between startTime and curTime (ms).
 */
public class TestSpeedResult {
    public long curTime;
    public long startTime;
    public long downloadedSize;
}
