/*
 * Builds a fixed-layout dialog with confirm, cancel and close views, and lets the caller attach a
 * click listener to each one. The layout is inflated once in the constructor. None of the views
 * gets a listener here, so a tap does nothing, not even dismiss, until a setter is called. A
 * listener that is set must dismiss the dialog itself.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class ActionDialog extends Dialog {
    private TextView cancelButton;
    private ImageView closeButton;
    private TextView confirmButton;
    private Context context;

    public ActionDialog(Context context) {
        super(context, R.style.ew);
        this.context = context;
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.cs, null);
        this.confirmButton = (TextView) view.findViewById(R.id.l7);
        this.cancelButton = (TextView) view.findViewById(R.id.l6);
        this.closeButton = (ImageView) view.findViewById(R.id.ki);
        // This goes through super because this class's own setContentView overloads are empty,
        // which also stops later calls from replacing the layout.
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

    public void setCloseListener(View.OnClickListener listener) {
        this.closeButton.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }
}
