/*
 * Thin wrappers over android.util.Log that accept any object and use either the fixed "wifi" tag
 * or a tag from the caller.
 */
package com.zennora;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "wifi";

    public static void logDebug(Object msg) {
        // String.valueOf turns a null message into the text "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logInfo(Object msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logError(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logDebugWithTag(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfoWithTag(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logErrorWithTag(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Writes a float at debug level under the caller's tag.
     */
    public static void logValue(String tag, float value) {
        Log.d(tag, String.valueOf(value));
    }
}
