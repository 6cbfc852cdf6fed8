package com.zennora;

/**
 * The app lock's secret and the way it is asked for, kept in Prefs.
 * Using index: 0 none, 1 PIN, 2 pattern.
 */
public class AppLockSettings {
    private static AppLockSettings instance = new AppLockSettings();

    public static AppLockSettings getInstance() {
        return instance;
    }

    public String getPinPassword() {
        return Prefs.getStringPref("applock_pin", "");
    }

    public void setPinPassword(String pwd) {
        Prefs.setStringPref("applock_pin", pwd);
    }

    public String getPatternPassword() {
        return Prefs.getStringPref("applock_pattern", "");
    }

    public void setPatternPassword(String pwd) {
        Prefs.setStringPref("applock_pattern", pwd);
    }

    public int getUsingIndex() {
        return Prefs.getIntPref("applock_index", 0);
    }

    public void setUsingIndex(int index) {
        Prefs.setIntPref("applock_index", index);
    }
}
