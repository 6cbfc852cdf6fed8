/*
 * Shows a fixed-layout dialog with confirm and cancel views whose behaviour comes wholly from
 * listeners the caller sets. Neither view dismisses the dialog by itself, and with no listener set
 * a tap does nothing.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class SimpleConfirmDialog extends Dialog {
    private TextView confirmButton;
    private TextView cancelButton;

    public SimpleConfirmDialog(Context context) {
        super(context, R.style.ew);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.c4, null);
        this.confirmButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        // Calls super directly because the overridden setContentView methods are empty, which
        // locks the dialog to this layout.
        super.setContentView(view);
    }

    @Override
    public void setContentView(View view) {
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(int layoutResId) {
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }
}
