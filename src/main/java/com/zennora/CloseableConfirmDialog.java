/*
 * Shows a fixed-layout confirmation dialog whose close view dismisses it. Confirm and cancel do
 * nothing until the caller supplies listeners through the setters. The content is set once in the
 * constructor, and the empty setContentView overloads turn any later replacement into a no-op.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class CloseableConfirmDialog extends Dialog {
    private TextView confirmButton;
    private TextView cancelButton;

    public CloseableConfirmDialog(Context context) {
        super(context, R.style.ew);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cd, null);
        this.confirmButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        View closeButton = view.findViewById(R.id.ki);
        // Only the close view dismisses on its own; a cancel listener passed in must call dismiss
        // itself if the dialog should close.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseableConfirmDialog.this.dismiss();
            }
        });
        // Calls super because the overridden setContentView methods ignore their arguments.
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
