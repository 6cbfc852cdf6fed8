/*
 * Stand-in for Google Play services' call status (a sign-in service, not rebuilt here): the
 * stand-in's calls all succeed.
 */
package com.google.android.gms.common.api;

public class Status {
}
