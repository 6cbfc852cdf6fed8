package com.obnelio.wifi.bean;

/**
 * Reply to a feedback post; ret 0 means it was stored.
 */
public class FeedBackResultBean {
    public int ret;
}
