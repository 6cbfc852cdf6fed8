/*
 * Dialog with a positive and a negative button whose click actions the caller supplies through
 * setPositiveListener and setNegativeListener; a third view in the layout dismisses it. The layout
 * is set once through super in initView, and the setContentView overloads are empty, so callers
 * cannot replace it.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnelio.wifi.R;

public class UpdateDialog extends Dialog
{
    private TextView positiveButton;

    private TextView negativeButton;

    public UpdateDialog( Context context )
    {
        super( context,R.style.ew );

        initView();
    }

    private void initView()
    {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.de, null);

        positiveButton = (TextView)rootView.findViewById(R.id.l7);

        negativeButton = (TextView)rootView.findViewById(R.id.l6);

        rootView.findViewById(R.id.ki).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UpdateDialog.this.dismiss();
                    }
                }
        );

        super.setContentView( rootView );
    }

    /**
     * Only works after construction, because initView finds the buttons; the listener replaces any
     * earlier one and does not dismiss the dialog unless it does so itself.
     */
    public void setNegativeListener(android.view.View.OnClickListener listener)
    {
        negativeButton.setOnClickListener(listener);
    }

    public void setPositiveListener(android.view.View.OnClickListener listener)
    {
        positiveButton.setOnClickListener(listener);
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
    }

    @Override
    public void setContentView(int layoutResId) {
    }

    @Override
    public void setContentView(View view) {
    }
}
