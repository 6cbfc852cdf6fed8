package com.zennora;

import android.view.View;

import com.obnelio.wifi.view.PwdView;

/**
 * Hands out the app lock's PIN pad and drives the one last handed out.
 */
public class LockManager {
    private static LockManager instance = new LockManager();
    private PwdView pwdView;

    public static LockManager getInstance() {
        return instance;
    }

    /**
     * A new pad on each call, so that every screen can add it to its own layout.
     */
    public View getView() {
        pwdView = new PwdView(AppContext.getAppContext());
        return pwdView;
    }

    public void setListener(PwdView.PwdViewListener listener) {
        pwdView.setListener(listener);
    }

    /**
     * true verifies the PIN given to setPassword; false sets a new one.
     */
    public void setEnabled(boolean verify) {
        pwdView.setVerifyMode(verify);
    }

    public void setPassword(String password) {
        pwdView.setPassword(password);
    }

    public void reset() {
        pwdView.reset();
    }

    public void show() {
        pwdView.setVisibility(View.VISIBLE);
    }
}
