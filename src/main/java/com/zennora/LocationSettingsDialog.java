/*
 * Shows a message with two actions. Confirm opens the system location source settings screen,
 * notifies LocationSettingsHelper that settings were opened, then dismisses; cancel only
 * dismisses.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class LocationSettingsDialog extends Dialog {
    private TextView cancelButton;
    private TextView confirmButton;
    private String message;
    private TextView messageText;

    public LocationSettingsDialog(Context context, String message) {
        super(context, R.style.ew);
        // The message is stored before initView runs, because initView reads it to fill the
        // message text.
        this.message = message;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cp, null);
        this.confirmButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        this.messageText = (TextView) view.findViewById(R.id.od);
        // Concatenating with an empty string makes a null message display as the text "null"
        // instead of passing null to setText.
        this.messageText.setText("" + this.message);
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSettingsDialog.this.getContext().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                // Unlike cancel, this path notifies LocationSettingsHelper, so only the confirm
                // choice reaches the helper.
                LocationSettingsHelper.getInstance().onSettingsOpened();
                LocationSettingsDialog.this.dismiss();
            }
        });
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationSettingsDialog.this.dismiss();
            }
        });
        super.setContentView(view);
    }
}
