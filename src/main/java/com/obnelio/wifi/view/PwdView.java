/*
 * Builds a four-digit PIN pad in code: a row of dot marks above a three-column grid of buttons
 * whose labels are the keys. Each press edits the typed buffer, and the fourth digit clears the
 * buffer and hands the PIN to onPwdEntered. There it is either checked against the stored password
 * or run through the enter-twice setting flow, with results sent to PwdViewListener.
 */
package com.obnelio.wifi.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * PIN pad of the app lock: four digits. Setting takes the PIN twice; verifying compares it with
 * the stored one.
 */
public class PwdView extends LinearLayout implements View.OnClickListener {
    private static final int LENGTH = 4;
    private PwdViewListener listener;
    private boolean verifyMode;
    private String password;
    /**
     * First entry of a new PIN while the second is awaited; null means the next entry is a first
     * one.
     */
    private String firstPwd;
    private StringBuilder input = new StringBuilder();
    private TextView dotsText;

    public PwdView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        dotsText = new TextView(context);
        dotsText.setTextSize(28);
        dotsText.setGravity(Gravity.CENTER);
        addView(dotsText);
        GridLayout keys = new GridLayout(context);
        keys.setColumnCount(3);
        // Eleven keys fill three columns, so Del and 0 share the fourth row and its last cell
        // stays empty.
        for (String key : new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "Del", "0"}) {
            Button button = new Button(context);
            button.setText(key);
            button.setOnClickListener(this);
            keys.addView(button);
        }
        addView(keys);
        showDots();
    }

    public void setListener(PwdViewListener listener) {
        this.listener = listener;
    }

    /**
     * true: the next PIN is checked against the password; false: a new PIN is set.
     */
    public void setVerifyMode(boolean verifyMode) {
        this.verifyMode = verifyMode;
        // Changing mode drops any half-typed digits and any pending first entry.
        reset();
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void reset() {
        input.setLength(0);
        firstPwd = null;
        showDots();
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void onClick(View v) {
        // The button's label is the key value, so digit buttons must carry plain digit text.
        String key = ((Button) v).getText().toString();
        if (key.equals("Del")) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else {
            input.append(key);
        }
        showDots();
        if (input.length() == LENGTH) {
            String pwd = input.toString();
            // Cleared before the callback, so the pad is already empty if the listener starts a
            // new round.
            input.setLength(0);
            showDots();
            onPwdEntered(pwd);
        }
    }

    private void onPwdEntered(String pwd) {
        if (verifyMode) {
            listener.onVerified(pwd.equals(password));
        } else if (firstPwd == null) {
            firstPwd = pwd;
            listener.onInput(pwd);
        } else if (firstPwd.equals(pwd)) {
            firstPwd = null;
            listener.onPwdSet(pwd);
        } else {
            // Both entries go to the listener and firstPwd is cleared, so the next four digits
            // start the setting over.
            String first = firstPwd;
            firstPwd = null;
            listener.onSetFinished(first, pwd);
        }
    }

    private void showDots() {
        StringBuilder dots = new StringBuilder();
        for (int i = 0; i < LENGTH; i++) {
            // Two typed digits give two of the first mark followed by two of the second.
            dots.append(i < input.length() ? '\u25CF' : '\u25CB');
        }
        dotsText.setText(dots);
    }

    public interface PwdViewListener {
        void onReset();

        /** The first entry of a new PIN; it is to be entered again. */
        void onInput(String pwd);

        /** The second entry of a new PIN differs from the first. */
        void onSetFinished(String pwd, String rePwd);

        void onVerified(boolean match);

        void onPwdSet(String pwd);
    }
}
