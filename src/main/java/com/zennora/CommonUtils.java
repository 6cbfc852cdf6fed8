/*
 * Static helpers that check the active network, turn dp into pixels, read the device's Android ID,
 * and convert text to and from upper-case hex.
 */
package com.zennora;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;

public class CommonUtils {

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as no active network, so the result is false
        // instead of an exception.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, so 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Encodes the text's bytes in the given charset as upper-case hex.
     */
    public static String stringToHex(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : text.getBytes(charset)) {
                // Masking with 0xff keeps negative bytes in the range 00 to FF, so byte -1 becomes
                // "FF".
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // If the charset name is not supported, the input text is returned unchanged.
            return text;
        }
    }

    /**
     * Decodes UTF-8 hex made by stringToHex.
     */
    public static String hexToString(String hex) {
        if (hex == null) {
            return null;
        }
        // Each byte takes two hex digits, so an odd-length input drops its last character; a pair
        // that is not hex makes parseInt throw NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return hex;
        }
    }
}
