/*
 * Adapts a list of DeviceBean to rows showing a kind label and icon, ip, vendor, biosName and a
 * share toggle. setDevices stores a copy of the list and refreshes the view. getView treats
 * position 0 as a fixed row with its own label, icon and suffix and no toggle. It renders every
 * other position from that device's category and fields. A toggle click flips the bean's status
 * between 1 and 0, restyles the button and writes the new status for that ip to DeviceDatabase.
 */
package com.zennora;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelio.wifi.R;

import java.util.ArrayList;

public class DeviceListAdapter extends BaseAdapter {
    /**
     * Null until setDevices gets a list; getCount returns 0 until then.
     */
    private ArrayList<DeviceBean> devices;
    private Context context;

    public DeviceListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a copy of the list, so clearing the previous copy leaves the caller's lists as they
     * are, the one passed again included.
     */
    public void setDevices(ArrayList<DeviceBean> devices) {
        if (this.devices != null) {
            this.devices.clear();
        }
        this.devices = devices == null ? null : new ArrayList<DeviceBean>(devices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when there is no recycled view; its six views are found once and
        // cached in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.c9, parent, false);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.md);
            holder.ipText = (TextView) convertView.findViewById(R.id.mg);
            holder.vendorText = (TextView) convertView.findViewById(R.id.mf);
            holder.typeText = (TextView) convertView.findViewById(R.id.me);
            holder.biosNameText = (TextView) convertView.findViewById(R.id.mh);
            holder.shareButton = (TextView) convertView.findViewById(R.id.add);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Position 0 ignores the bean's category, vendor and biosName. It shows the bean's ip
        // together with a fixed label, icon and bracketed resource text.
        if (position == 0) {
            holder.typeText.setText(context.getResources().getString(R.string.ca));
            holder.ipText.setText(devices.get(position).getIp());
            holder.vendorText.setText("(" + context.getResources().getString(R.string.gw) + ")");
            holder.biosNameText.setText("");
            holder.icon.setImageResource(R.drawable.g8);
            // Hidden only for this row; the branch below makes it visible again when a recycled
            // view is bound to another position.
            holder.shareButton.setVisibility(View.GONE);
        } else {
            // Any exception while filling the row blanks only the ip text, and the fields set
            // before the failure keep their values.
            try {
                // An unknown category is shown as category 0, an unknown device.
                switch (devices.get(position).getCategory()) {
                    default:
                    case 0:
                        holder.typeText.setText(context.getResources().getString(R.string.ht));
                        holder.icon.setImageResource(R.drawable.np);
                        break;
                    case 1:
                        holder.typeText.setText(context.getResources().getString(R.string.ca));
                        holder.icon.setImageResource(R.drawable.g8);
                        break;
                    case 2:
                        holder.typeText.setText(context.getResources().getString(R.string.cg));
                        holder.icon.setImageResource(R.drawable.g9);
                        break;
                    case 3:
                        holder.typeText.setText(context.getResources().getString(R.string.j3));
                        holder.icon.setImageResource(R.drawable.oo);
                        break;
                }
                holder.ipText.setText(devices.get(position).getIp());
                if (TextUtils.isEmpty(devices.get(position).getVendor())) {
                    holder.vendorText.setText("");
                } else {
                    // A vendor of exactly two space-separated words shows only the first, so "Foo
                    // Bar" is shown as " (Foo)". One word, or three or more, is shown in full.
                    if (devices.get(position).getVendor().split(" ").length == 2) {
                        holder.vendorText.setText(" (" + devices.get(position).getVendor().split(" ")[0] + ")");
                    } else {
                        holder.vendorText.setText(" (" + devices.get(position).getVendor() + ")");
                    }
                }
                String biosName = devices.get(position).getBiosName();
                if (TextUtils.isEmpty(biosName)) {
                    holder.biosNameText.setText("");
                } else {
                    holder.biosNameText.setText(biosName);
                }
            }catch (Exception e){
                holder.ipText.setText("");
            }
        }
        // Any failure here, such as an index past the list, is logged instead of reaching the list
        // view.
        try {
            if (devices.get(position) != null) {
                if(position != 0){
                    // Status 1 styles the button with the first text, color and background; any
                    // other status gets the second set.
                    int status = devices.get(position).getStatus();
                    holder.shareButton.setVisibility(View.VISIBLE);
                    holder.shareButton.setText(status == 1 ?
                            context.getResources().getString(R.string.dq) :
                            context.getResources().getString(R.string.dt));
                    holder.shareButton.setTextColor(status == 1 ?
                            context.getResources().getColor(R.color.c_): context.getResources().getColor(R.color.ca));
                    holder.shareButton.setBackgroundResource(status == 1 ? R.drawable.bo : R.drawable.bp);
                    // A new listener is set on every bind and replaces the one from the row's
                    // previous position, so the captured position and holder belong to this row.
                    holder.shareButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Reads the bean's status at click time, not the value used when
                            // binding. A status other than 0 or 1 makes the click do nothing.
                            if(devices.get(position).getStatus() == 1){
                                // The ArrayList copy holds the same bean objects as the list
                                // passed to setDevices, so the caller's beans see this change too.
                                devices.get(position).setStatus(0);
                                holder.shareButton.setText(context.getResources().getString(R.string.dt));
                                holder.shareButton.setTextColor(context.getResources().getColor(R.color.ca));
                                DeviceDatabase.getInstance().updateDeviceField(devices.get(position).getIp(), "status", 0);
                                holder.shareButton.setBackgroundResource(R.drawable.bp);
                            }else if(devices.get(position).getStatus() == 0){
                                devices.get(position).setStatus(1);
                                holder.shareButton.setText(context.getResources().getString(R.string.dq));
                                holder.shareButton.setTextColor(context.getResources().getColor(R.color.c_));
                                DeviceDatabase.getInstance().updateDeviceField(devices.get(position).getIp(), "status", 1);
                                holder.shareButton.setBackgroundResource(R.drawable.bo);
                            }
                        }
                    });

                }
            }
        }catch (Exception e){
            LogUtil.logDebugWithTag("wwq", "e: " + e.getLocalizedMessage());
        }

        return convertView;
    }

    /**
     * Caches a row's views in its tag, so each inflated row looks them up only once.
     */
    static class ViewHolder {
        private ImageView icon;
        private TextView ipText;
        private TextView vendorText;
        private TextView typeText;
        private TextView biosNameText;
        private TextView shareButton;

        private ViewHolder() {}
    }
}
