/*
 * Stand-in for the app's analytics service (an outside service that cannot be had here): it
 * sends nothing and only logs the reported durations through LogUtil.
 */
package com.zennora;

public class EventReporter {

    public static void reportDuration(long seconds) {
        LogUtil.logDebugWithTag("track", "duration " + seconds);
    }
}
