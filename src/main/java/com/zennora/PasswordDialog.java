/*
 * Dialog that shows a network's name and its stored password and lets the user copy the password
 * to the clipboard. The constructor loads the stored record by BSSID through AccessPointRepository
 * while it builds the view, then fetches the clipboard service, which is only read later from a
 * click. An optional custom view goes into a container, and the container is hidden when none is
 * passed. The three setContentView overloads do nothing, so the layout installed in initView
 * through super stays in place.
 */
package com.zennora;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifilib.database.store.APEntity;

public class PasswordDialog extends Dialog
{
    private TextView messageView;

    private RelativeLayout container;

    private TextView copyButton,cancelButton;

    private EditText passwordView;

    private String hint;

    private AccessPoint accessPoint;

    private AccessPointRepository store;

    private View customView;

    private ClipboardManager clipboard;

    public PasswordDialog( Context context, AccessPoint ap, View customview )
    {
        super( context,R.style.ew );

        store = new AccessPointRepository(context);

        accessPoint = ap;

        customView = customview;

        // Must run after store and accessPoint are assigned, because initView reads both.
        initView();

        clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private void initView()
    {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.d4, null);

        messageView = (TextView)rootView.findViewById(R.id.qd );

        passwordView = (EditText)rootView.findViewById(R.id.qf);

        container = (RelativeLayout)rootView.findViewById(R.id.qh);

        if( customView==null )
            container.setVisibility(View.GONE);
        else
        {
            container.addView(customView);
            container.setVisibility(View.VISIBLE);
        }

        // Looked up by BSSID; when there is no record or its password is empty, the field shows
        // placeholder text instead.
        APEntity entity = store.loadEntity(accessPoint.getBssid());

        if( entity!=null&&!TextUtils.isEmpty(entity.getPassword()) )
            passwordView.setText(entity.getPassword());
        else
            passwordView.setText("Not Avaiable password");

        copyButton = (TextView)rootView.findViewById(R.id.l7);

        cancelButton = (TextView)rootView.findViewById(R.id.l6);

        copyButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Copies only a stored password, never the placeholder text.
                        if( entity!=null&&!TextUtils.isEmpty(entity.getPassword()) )
                            copyPassword();

                        PasswordDialog.this.dismiss();
                    }
                }
        );

        cancelButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PasswordDialog.this.dismiss();
                    }
                }
        );

        if(!TextUtils.isEmpty(accessPoint.getSsid()))
            messageView.setText(accessPoint.getSsid());

        // A non-null hint overrides the SSID set just above.
        String hint = getHint();
        if( hint!=null )
            messageView.setText(hint);

        // A third view in the layout also dismisses the dialog, without copying anything.
        rootView.findViewById(R.id.ki).setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        PasswordDialog.this.dismiss();
                    }
                }
        );

        // Calls super because this class's own setContentView overloads are empty.
        super.setContentView(rootView);
    }

    private void copyPassword(){
        // Copies the current EditText content, which the user may have edited, not the stored
        // value.
        clipboard.setPrimaryClip(ClipData.newPlainText("text",passwordView.getText()));
    }

    public String getHint() {
        return 	hint != null ? hint : null;
    }

    /**
     * Ignored, as are the two overloads below, so outside code cannot replace the dialog's layout.
     */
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
