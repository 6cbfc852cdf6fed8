package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obnelio.wifi.R;

/**
 * The log out question: confirm/cancel buttons that do nothing, and do not dismiss the dialog,
 * until listeners are set.
 */
public class TextChoiceDialog extends Dialog {
    private View confirmButton;
    private View cancelButton;

    public TextChoiceDialog(Context context) {
        this(context, R.layout.text_choice_dialog);
    }

    /** A layout with a cancel (l6) and a confirm (l7) button. */
    protected TextChoiceDialog(Context context, int layout) {
        super(context, R.style.ew);
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        this.confirmButton = view.findViewById(R.id.l7);
        this.cancelButton = view.findViewById(R.id.l6);
        setContentView(view);
    }

    public void setConfirmClickListener(View.OnClickListener listener) {
        this.confirmButton.setOnClickListener(listener);
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        this.cancelButton.setOnClickListener(listener);
    }
}
