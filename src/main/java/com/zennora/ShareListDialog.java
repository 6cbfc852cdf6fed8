/*
 * Shows a titled list of actions for one network and carries out the one the user taps.
 * ItemAdapter draws each MenuItem from the constructor's list as an icon and a label.
 * ItemClickListener dispatches on the item's id: 0 connects in a way chosen by the network's
 * wifiType, 1 opens PasswordInputDialog, 2 forgets the network and rescans on success, and 3 opens
 * SharePasswordDialog. After any tap on a list item, the list dialog is cancelled and a scan is
 * started. The adapter and the listener both index into the same stored list.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;

import java.util.ArrayList;

public class ShareListDialog extends Dialog implements View.OnClickListener {
    private ItemAdapter adapter;
    private View contentView;
    private String ssid;
    private ListView listView;
    /**
     * This supplies the SSID, BSSID, security, type and network id used by the connect paths, and
     * is converted with toConfig for the sub-dialogs.
     */
    private AccessPointItem info;
    private Context context;
    private ArrayList<WifiMenuBuilder.MenuItem> items;
    private ItemClickListener itemClickListener;
    private TextView ssidText;

    public ShareListDialog(Context context, String ssid, ArrayList<WifiMenuBuilder.MenuItem> items, AccessPointItem info) {
        super(context, R.style.ew);
        this.context = context;
        this.items = items;
        this.ssid = ssid;
        this.info = info;
        initView();
    }

    private void initView() {
        this.contentView = getLayoutInflater().inflate(R.layout.bt, null);
        this.ssidText = (TextView) this.contentView.findViewById(R.id.kh);
        this.listView = (ListView) this.contentView.findViewById(R.id.kj);
        this.ssidText.setText(this.ssid);
        this.adapter = new ItemAdapter();
        this.listView.setAdapter(this.adapter);
        this.itemClickListener = new ItemClickListener(this.context);
        this.listView.setOnItemClickListener(this.itemClickListener);
        // The close view dismisses without running any action or scan.
        this.contentView.findViewById(R.id.ki).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareListDialog.this.dismiss();
            }
        });
        super.setContentView(this.contentView);
    }

    @Override
    public void onClick(View v) {
    }

    public class ItemAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return ShareListDialog.this.items.get(position);
        }

        public final class ViewHolder {
            ImageView icon;
            TextView label;

            public ViewHolder() {
            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and it is what the framework passes back to
            // onItemClick.
            return position;
        }

        @Override
        public int getCount() {
            return ShareListDialog.this.items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A row is inflated only when no recycled view is offered. A recycled row reuses the
            // ViewHolder stored in its tag, so the two lookups by id run once per row view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ShareListDialog.this.context).inflate(R.layout.dn, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.s4);
                holder.label = (TextView) convertView.findViewById(R.id.s5);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            WifiMenuBuilder.MenuItem item = ShareListDialog.this.items.get(position);
            // Each bind sets both the icon and the label, so a recycled row never keeps the
            // previous item's values.
            holder.icon.setImageResource(item.iconRes);
            holder.label.setText(item.label);
            return convertView;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        private Context context;

        public ItemClickListener(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            boolean isSuccess;
            // Dispatch uses the item's id, not its position, because WifiMenuBuilder orders the
            // items differently for each network type.
            WifiMenuBuilder.MenuItem item = ShareListDialog.this.items.get(position);
            WifiConnectManager connectManager = WifiSdk.getConnectManager();
            switch (item.id) {
                case 0:
                    isSuccess = false;
                    // The five passwordless types all connect with an empty password. They differ
                    // only in the tracked event name, and FREE_NET_WIFI tracks none.
                    switch (ShareListDialog.this.info.wifiType) {
                        case ZOOMY_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                            isSuccess = connectManager.connectByPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, "");
                            break;
                        case FREE_NET_WIFI:
                            isSuccess = connectManager.connectByPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, "");
                            break;
                        case AIRPORT_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                            isSuccess = connectManager.connectByPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, "");
                            break;
                        case WIFI_ID_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_WIFIID_WIFI");
                            isSuccess = connectManager.connectByPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, "");
                            break;
                        case OPEN_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_OPEN_WIFI");
                            isSuccess = connectManager.connectByPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, "");
                            break;
                        case PASSWORD_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_PASSWORD_WIFI");
                            // A network without a saved network id needs a password, so the entry
                            // dialog opens with a null fragment manager and no progress dialog
                            // follows. A saved network connects by its id instead.
                            if (!ShareListDialog.this.info.hasNetworkId()) {
                                new PasswordInputDialog(ShareListDialog.this.getContext(), ShareListDialog.this.info.toConfig(), null).show();
                                break;
                            } else {
                                isSuccess = connectManager.connectByNetworkId(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, ShareListDialog.this.info.networkId);
                                break;
                            }
                        case DOWNLOAD_PASSWORD_WIFI:
                            ActivityTracker.trackEvent(ShareListDialog.this.getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                            // Download-type networks connect through connectByStoredPassword using
                            // the network id, with no password typed here.
                            isSuccess = connectManager.connectByStoredPassword(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid, ShareListDialog.this.info.security, ShareListDialog.this.info.networkId);
                            break;
                    }
                    break;
                case 1:
                    // This opens the entry dialog without checking for a saved network id, unlike
                    // the PASSWORD_WIFI branch of id 0.
                    new PasswordInputDialog(ShareListDialog.this.getContext(), ShareListDialog.this.info.toConfig(), null).show();
                    break;
                case 2:
                    // A scan starts here only when forgetting succeeds. The scan after the switch
                    // runs as well, so a successful forget starts two scans.
                    if (connectManager.forgetNetwork(ShareListDialog.this.info.ssid, ShareListDialog.this.info.bssid)) {
                        connectManager.startScan();
                        break;
                    }
                    break;
                case 3:
                    SharePasswordDialog sharePasswordDialog = new SharePasswordDialog(ShareListDialog.this.getContext(), ShareListDialog.this.info.toConfig());
                    // The window width and height come from two dimension resources, truncated to
                    // int pixels, and are set before show.
                    sharePasswordDialog.getWindow().setLayout((int) ShareListDialog.this.getContext().getResources().getDimension(R.dimen.i8), (int) ShareListDialog.this.getContext().getResources().getDimension(R.dimen.hb));
                    sharePasswordDialog.show();
                    break;
            }
            // This runs for every id, including one matched by no case. It uses cancel rather than
            // dismiss, so a cancel listener set on this dialog would fire, and a fresh scan
            // follows.
            ShareListDialog.this.cancel();
            connectManager.startScan();
        }
    }
}
