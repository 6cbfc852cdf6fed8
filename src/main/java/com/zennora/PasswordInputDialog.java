/*
 * Collects a password for one access point and hands it to the shared connection manager. The
 * connect button starts disabled, and the text watcher enables it once the field holds at least 8
 * characters. A tap then trims the text and calls connectByPassword with the access point's SSID,
 * BSSID and security. It shows a progress dialog only when a fragment manager was supplied, then
 * dismisses. The toggle view flips the field between hidden and visible text, and cancel or close
 * just dismiss.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class PasswordInputDialog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private ImageView closeButton;
    private TextView connectButton;
    /**
     * This may be null: ShareListDialog passes null, and then no progress dialog is shown after
     * connecting.
     */
    private FragmentManager fragmentManager;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private TextView ssidText;
    private AccessPoint accessPoint;

    public PasswordInputDialog(Context context, AccessPoint accessPoint, FragmentManager fragmentManager) {
        super(context, R.style.ew);
        this.fragmentManager = fragmentManager;
        this.accessPoint = accessPoint;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cm, null);
        this.ssidText = (TextView) view.findViewById(R.id.kz);
        this.passwordToggle = (ImageView) view.findViewById(R.id.nz);
        this.passwordInput = (EditText) view.findViewById(R.id.ny);
        this.connectButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        // The starting colour and disabled state match what the watcher sets for text shorter than
        // 8 characters, so the button looks inactive before any typing.
        this.connectButton.setTextColor(getContext().getResources().getColor(R.color.cr));
        this.closeButton = (ImageView) view.findViewById(R.id.ki);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PasswordInputDialog.this.dismiss();
            }
        });
        this.connectButton.setEnabled(false);
        this.connectButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // When the access point has no SSID, the label keeps its layout text.
        if (!TextUtils.isEmpty(this.accessPoint.getSsid())) {
            this.ssidText.setText(this.accessPoint.getSsid());
        }
        this.passwordToggle.setOnClickListener(this);
        this.passwordInput.addTextChangedListener(new PasswordTextWatcher());
        // Places the cursor after any text the layout starts with.
        this.passwordInput.setSelection(this.passwordInput.getText().length());
        getWindow().setSoftInputMode(20);
        super.setContentView(view);
    }

    class PasswordTextWatcher implements TextWatcher {
        PasswordTextWatcher() {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            LogUtil.logDebug("ontextchanged");
            // The length counts untrimmed characters while the connect click trims. For example, 8
            // characters ending in a space enable the button but send 7.
            if (s.length() < 8) {
                PasswordInputDialog.this.connectButton.setTextColor(PasswordInputDialog.this.getContext().getResources().getColor(R.color.cr));
                PasswordInputDialog.this.connectButton.setEnabled(false);
                return;
            }
            PasswordInputDialog.this.connectButton.setTextColor(PasswordInputDialog.this.getContext().getResources().getColor(R.color.df));
            PasswordInputDialog.this.connectButton.setEnabled(true);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            LogUtil.logDebug("beforetextchanged");
        }

        @Override
        public void afterTextChanged(Editable s) {
            LogUtil.logDebug("aftertextchanged");
        }
    }

    // 129 = hidden password text
    private void updateInputType(int inputType) {
        // Any type other than the visible password, including the layout's starting type, switches
        // the field to visible.
        if (inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
            this.passwordInput.setInputType(129);
        } else {
            this.passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    private void showAutoConnectDialog() {
        new ConnectProgressDialog().show(this.fragmentManager, "autoconnectdialog");
    }

    private boolean isPasswordVisibleType(int inputType) {
        return inputType == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel and connect share this handler with the toggle; the close view has its own
            // listener in initView.
            case R.id.l6:
                dismiss();
                return;
            case R.id.l7:
                // The event is tracked before connecting. The boolean from connectByPassword is
                // not read, so the dialog dismisses whatever it returns.
                ActivityTracker.trackEvent(getContext(), "connect_password_wifi_not_share");
                WifiConnectManager wifiConnectManager = WifiSdk.getConnectManager();
                String password = this.passwordInput.getText().toString().trim();
                wifiConnectManager.connectByPassword(this.accessPoint.getSsid(), this.accessPoint.getBssid(), this.accessPoint.getSecurity(), password);
                if (this.fragmentManager != null) {
                    showAutoConnectDialog();
                }
                dismiss();
                return;
            case R.id.nz:
                int inputType = this.passwordInput.getInputType();
                updateInputType(inputType);
                // Puts the cursor back after the last character once the input type has changed.
                this.passwordInput.setSelection(this.passwordInput.getText().length());
                // The check uses the type read before the switch. If that type was visible, the
                // field is now hidden and gets m1; otherwise the field is now visible and gets m2.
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
}
