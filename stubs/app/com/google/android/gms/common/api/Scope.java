/*
 * Stand-in for Google Play services' OAuth scope (a sign-in service, not rebuilt here).
 */
package com.google.android.gms.common.api;

public class Scope {
    public Scope(String scopeUri) {
    }
}
