/*
 * Collects a password for one access point and submits it through the connection manager's share
 * path. Connect starts disabled, and the text watcher enables it once the field has at least 8
 * characters. Tapping connect calls tryConnect, which reads the trimmed text through
 * getPasswordText, calls connectShareNetwork and records the BSSID in preferences; then the dialog
 * dismisses. Close and cancel only dismiss, and the toggle view switches the field between hidden
 * and visible text.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class SharePasswordDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView connectButton;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private String savedPassword;
    private TextView ssidText;
    private AccessPoint accessPoint;

    public SharePasswordDialog(Context context, AccessPoint accessPoint) {
        super(context, R.style.ew);
        this.accessPoint = accessPoint;
        // initView runs last in the constructor because it reads accessPoint.
        initView();
    }

    // 129 = hidden password text
    private void updateInputType(int inputType) {
        // Any type other than the visible password switches to visible, so the first tap reveals
        // the text unless the field already starts visible.
        if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            this.passwordInput.setInputType(129);
        } else {
            this.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private boolean isPasswordVisibleType(int inputType) {
        return inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.d3, null);
        this.ssidText = (TextView) view.findViewById(R.id.qd);
        this.passwordToggle = (ImageView) view.findViewById(R.id.qg);
        this.passwordInput = (EditText) view.findViewById(R.id.qf);
        this.connectButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        this.connectButton.setTextColor(getContext().getResources().getColor(R.color.cr));
        // The colour and disabled state set here are the same pair the watcher applies below 8
        // characters.
        this.connectButton.setEnabled(false);
        this.connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePasswordDialog.this.tryConnect();
                // tryConnect reads the field before dismissal, and the dialog closes whatever
                // connectShareNetwork does.
                SharePasswordDialog.this.dismiss();
            }
        });
        view.findViewById(R.id.ki).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePasswordDialog.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharePasswordDialog.this.dismiss();
            }
        });
        // When the SSID is empty, the label keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(this.accessPoint.getSsid())) {
            this.ssidText.setText(this.accessPoint.getSsid());
        }
        this.passwordToggle.setOnClickListener(this);
        String psw = getSavedPassword();
        if (psw != null) {
            this.ssidText.setText(psw);
        }
        this.passwordInput.addTextChangedListener(new PasswordTextWatcher());
        getWindow().setSoftInputMode(20);
        super.setContentView(view);
    }

    class PasswordTextWatcher implements TextWatcher {
        PasswordTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count includes spaces that tryConnect later trims, so 8 characters with a
            // trailing space enable connect but submit 7.
            if (s.length() < 8) {
                SharePasswordDialog.this.connectButton.setTextColor(SharePasswordDialog.this.getContext().getResources().getColor(R.color.cr));
                SharePasswordDialog.this.connectButton.setEnabled(false);
                return;
            }
            SharePasswordDialog.this.connectButton.setTextColor(SharePasswordDialog.this.getContext().getResources().getColor(R.color.df));
            SharePasswordDialog.this.connectButton.setEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    private void tryConnect() {
        LogUtil.logDebug("tryToConnectAp");
        WifiConnectManager wifiConnectManager = WifiSdk.getConnectManager();
        String psw = getPasswordText();
        wifiConnectManager.connectShareNetwork(this.accessPoint.getSsid(), this.accessPoint.getBssid(), this.accessPoint.getSecurity(), psw);
        // The BSSID is stored under the key Wifi_Share_Bssid once the connect request has been
        // issued, whatever its outcome.
        Prefs.setStringPref("Wifi_Share_Bssid", this.accessPoint.getBssid());
    }

    public View getPasswordInput() {
        // This also moves the cursor after the last character as a side effect, so every
        // getPasswordText call does the same.
        this.passwordInput.setSelection(this.passwordInput.getText().length());
        return this.passwordInput;
    }

    public String getPasswordText() {
        // Leading and trailing whitespace is trimmed. For example, eight spaces pass the
        // 8-character check yet produce an empty string here.
        return ((EditText) getPasswordInput()).getText().toString().trim();
    }

    public String getSavedPassword() {
        if (this.savedPassword != null) {
            return this.savedPassword;
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Only the toggle is routed here; the other views use their own anonymous listeners.
        switch (v.getId()) {
            case R.id.qg:
                int inputType = this.passwordInput.getInputType();
                updateInputType(inputType);
                this.passwordInput.setSelection(this.passwordInput.getText().length());
                // This tests the type read before updateInputType, so m1 follows a switch to
                // hidden and m2 follows a switch to visible.
                if (isPasswordVisibleType(inputType)) {
                    this.passwordToggle.setImageResource(R.drawable.m1);
                    return;
                } else {
                    this.passwordToggle.setImageResource(R.drawable.m2);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The three empty overloads make outside attempts to change the content do nothing; initView
     * uses super to get past them.
     */
    @Override
    public void setContentView(int layoutResId) {
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }
}
