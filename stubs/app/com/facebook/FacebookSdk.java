/*
 * Stand-in for the Facebook SDK's settings (a sign-in service, not rebuilt here): it keeps no
 * logging behaviours, so there is nothing to clear.
 */
package com.facebook;

public class FacebookSdk {
    public static void clearLoggingBehaviors() {
    }
}
