/*
 * Stand-in for the app's analytics service (an outside service that cannot be had here): it
 * sends nothing and only logs each event through LogUtil.
 */
package com.zennora;

import android.app.Activity;
import android.content.Context;

public class ActivityTracker {

    public static void trackEvent(Context context, String event) {
        LogUtil.logDebugWithTag("track", event);
    }

    public static void onResume(Activity activity) {
        LogUtil.logDebugWithTag("track", "resume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        LogUtil.logDebugWithTag("track", "pause " + activity.getClass().getSimpleName());
    }

    public static void pageStart(String page) {
        LogUtil.logDebugWithTag("track", "page start " + page);
    }

    public static void pageEnd(String page) {
        LogUtil.logDebugWithTag("track", "page end " + page);
    }

    public static void recordEnter(String page) {
        LogUtil.logDebugWithTag("track", "enter " + page);
    }

    public static void recordLeave(String page) {
        LogUtil.logDebugWithTag("track", "leave " + page);
    }
}
