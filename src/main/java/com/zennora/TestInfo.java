package com.zennora;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * One connectivity check: which network, against which URL, and its result.
 */
public class TestInfo {
    public long testId;
    public String ssid;
    public URL testUrl;
    public WifiConstants.ResultCode resultCode = WifiConstants.ResultCode.UNKNOWN;

    public TestInfo(long testId, String ssid, String url) throws MalformedURLException {
        this.testId = testId;
        this.ssid = ssid;
        this.testUrl = new URL(url);
    }
}
