/*
 * Shows a titleless dialog with the details of one DeviceBean and a button that toggles its share
 * status. onCreate picks a label and icon from the device's category. It builds label/value rows,
 * skipping vendor and biosName when they are empty, and binds them to the ListView through
 * ItemAdapter. A click on the share button flips shareState between 1 and 0. It then restyles the
 * button and writes the new status for the device's ip to DeviceDatabase.
 */
package com.zennora;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailDialog extends Dialog implements View.OnClickListener {
    private ListView listView;
    private ImageView typeIcon;
    private ImageView closeButton;
    private TextView shareText;

    /**
     * Copied from the device in onCreate. A value other than 0 or 1 gets the status-0 styling and
     * makes the button's click do nothing.
     */
    private int shareState = 0;

    private DeviceBean device;

    /**
     * Filled once in onCreate from the device, so later changes to the bean are not shown.
     */
    private List<DeviceDetailItem> detailItems = new ArrayList<DeviceDetailItem>();

    public DeviceDetailDialog(Context context, DeviceBean device) {
        super(context);
        // Requested in the constructor, before onCreate sets the content view, because window
        // features must be requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.device = device;
    }

    @Override
    public void onClick(View v) {
        // Only the close icon is given this listener; a click on it dismisses the dialog.
        switch (v.getId()) {
            case R.id.kc:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.br);
        listView = (ListView) findViewById(R.id.kd);
        typeIcon = (ImageView) findViewById(R.id.k_);
        closeButton = (ImageView) findViewById(R.id.kc);
        shareText = (TextView) findViewById(R.id.ke);
        closeButton.setOnClickListener(this);
        // Stays empty for a category outside 0 to 3, and the icon then keeps whatever the layout
        // sets.
        String kind = "";
        switch (device.getCategory()) {
            case 0:
                kind = getContext().getResources().getString(R.string.ht);
                typeIcon.setImageResource(R.drawable.np);
                break;
            case 1:
                kind = getContext().getResources().getString(R.string.ca);
                typeIcon.setImageResource(R.drawable.g8);
                break;
            case 2:
                kind = getContext().getResources().getString(R.string.cg);
                typeIcon.setImageResource(R.drawable.g9);
                break;
            case 3:
                kind = getContext().getResources().getString(R.string.j3);
                typeIcon.setImageResource(R.drawable.oo);
                break;
            default:
                break;
        }

        shareState = device.getStatus();
        // Status 1 gets the first text, color and background; any other value gets the second set.
        shareText.setText(shareState == 1 ?
                getContext().getResources().getString(R.string.dq) :
                getContext().getResources().getString(R.string.dt));
        shareText.setTextColor(shareState == 1 ?
                getContext().getResources().getColor(R.color.c_) : getContext().getResources().getColor(R.color.ca));
        shareText.setBackgroundResource(shareState == 1 ? R.drawable.bo : R.drawable.bp);

        // Row order is kind, vendor if present, ip, biosName if present, then mac. For example, a
        // device with no vendor and no biosName gives three rows.
        detailItems.add(new DeviceDetailItem(getContext().getResources().getString(R.string.dx)
                , kind));
        String vendor = device.getVendor();
        if (!TextUtils.isEmpty(vendor))
            detailItems.add(new DeviceDetailItem(getContext().getResources().getString(R.string.dw)
                    , vendor));
        detailItems.add(new DeviceDetailItem(getContext().getResources().getString(R.string.dy)
                , device.getIp()));
        String biosName = device.getBiosName();
        if (!TextUtils.isEmpty(biosName))
            detailItems.add(new DeviceDetailItem(getContext().getResources().getString(R.string.dv)
                    , biosName));
        detailItems.add(new DeviceDetailItem(getContext().getResources().getString(R.string.dz)
                , device.getMac()));

        listView.setAdapter(new ItemAdapter());

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this dialog and the database record the change; the DeviceBean passed in
                // keeps its old status.
                if (shareState == 1) {
                    shareState = 0;
                    shareText.setText(getContext().getResources().getString(R.string.dt));
                    shareText.setTextColor(getContext().getResources().getColor(R.color.ca));
                    DeviceDatabase.getInstance().updateDeviceField(device.getIp(), "status", 0);
                    shareText.setBackgroundResource(R.drawable.bp);
                } else if (shareState == 0) {
                    shareState = 1;
                    shareText.setText(getContext().getResources().getString(R.string.dq));
                    shareText.setTextColor(getContext().getResources().getColor(R.color.c_));
                    DeviceDatabase.getInstance().updateDeviceField(device.getIp(), "status", 1);
                    shareText.setBackgroundResource(R.drawable.bo);
                }
            }
        });
    }

    /**
     * Serves detailItems to the ListView, recycling row views through an ItemHolder kept in each
     * view's tag.
     */
    public class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return detailItems == null ? 0 : detailItems.size();
        }

        @Override
        public Object getItem(int position) {
            return detailItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            // A row is inflated only when there is no recycled view; its two text views are looked
            // up once and cached in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(DeviceDetailDialog.this.getContext()).inflate(R.layout.bs, parent, false);
                holder = new ItemHolder();
                holder.labelText = (TextView) convertView.findViewById(R.id.kf);
                holder.valueText = (TextView) convertView.findViewById(R.id.kg);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }
            holder.labelText.setText(detailItems.get(position).getLabel());
            holder.valueText.setText(detailItems.get(position).getValue());
            return convertView;
        }

        public class ItemHolder {
            private TextView labelText;
            private TextView valueText;
        }
    }

}
