/*
 * Wraps one private SharedPreferences file with static typed getters and setters, each resolving
 * the file through the application context from AppContext on every call. Getters return the given
 * default when a key is absent. Setters write one key per edit with apply, which updates the
 * in-memory values at once and writes to disk in the background.
 */
package com.zennora;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class Prefs {

	public static int getIntPref(String key, int defaultValue) {
		return getPrefs(AppContext.getAppContext()).getInt(key, defaultValue);
	}

	public static long getLongPref(String key, long defaultValue) {
		return getPrefs(AppContext.getAppContext()).getLong(key, defaultValue);
	}

	private static SharedPreferences getPrefs(Context context) {
		// Every key of every type lives in this single file, so a key name must not be reused for
		// a different type; reading a key as a type other than the one it was stored with fails
		// inside SharedPreferences.
		return context.getSharedPreferences("zoomy_wifi_pref", Context.MODE_PRIVATE);

	}

	public static String getStringPref(String key, String defaultValue) {
		return getPrefs(AppContext.getAppContext()).getString(key, defaultValue);
	}

	public static void setStringSetPref(String key, Set<String> values) {
		getPrefs(AppContext.getAppContext()).edit().putStringSet(key, values).apply();
	}

	/**
	 * Returns a copy, so the caller may change it and store it again with setStringSetPref.
	 */
	public static Set<String> getStringSetPref(String key) {
		return new HashSet<>(getPrefs(AppContext.getAppContext()).getStringSet(key, new HashSet<String>()));
	}

	public static boolean getBooleanPref(String key, boolean defaultValue) {
		return getPrefs(AppContext.getAppContext()).getBoolean(key, defaultValue);
	}

	public static void setIntPref(String key, int newValue) {
		getPrefs(AppContext.getAppContext()).edit().putInt(key, newValue).apply();
	}

	public static void setLongPref(String key, long newValue) {
		getPrefs(AppContext.getAppContext()).edit().putLong(key, newValue).apply();
	}

	public static void setStringPref(String key, String newValue) {
		getPrefs(AppContext.getAppContext()).edit().putString(key, newValue).apply();
	}

	public static void setBooleanPref(String key, boolean newValue) {
		getPrefs(AppContext.getAppContext()).edit().putBoolean(key, newValue).apply();
	}

}
