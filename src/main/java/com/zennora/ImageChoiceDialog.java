package com.zennora;

import android.content.Context;
import android.view.View;

import com.obnelio.wifi.R;

/**
 * The sign-in choice: a left (Facebook) and a right (Google) button that do nothing, and do not
 * dismiss the dialog, until listeners are set.
 */
public class ImageChoiceDialog extends TextChoiceDialog {

    public ImageChoiceDialog(Context context) {
        super(context, R.layout.image_choice_dialog);
    }

    public void setLeftClickListener(View.OnClickListener listener) {
        setCancelClickListener(listener);
    }

    public void setRightClickListener(View.OnClickListener listener) {
        setConfirmClickListener(listener);
    }
}
