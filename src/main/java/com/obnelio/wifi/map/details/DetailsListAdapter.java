/*
 * Binds each ListBean to a list row showing its name, spot name, formatted speed, distance and a
 * thumbnail from the first image URL. Rows are reused through a ViewHolder stored as the row's
 * tag. The bean list is held by reference and read by position on every getView.
 */
package com.obnelio.wifi.map.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnelio.wifi.R;

import java.util.List;

/**
 * 热点列表适配器
 */
public class DetailsListAdapter extends BaseAdapter{

    private Context context;
    private List<ListBean> beans;

    public DetailsListAdapter(Context context, List<ListBean> list) {
        this.context = context;
        this.beans = list;
    }

    @Override
    public int getCount () {
        // A null list gives zero rows instead of failing.
        return beans == null ? 0 : beans.size ();
    }

    @Override
    public Object getItem (int position) {
        return beans.get (position);
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder ();
            // Inflating against parent without attaching gives the row the ListView's layout
            // params; the ListView attaches the row itself.
            convertView = LayoutInflater.from (context).inflate (R.layout.dt, parent, false);
            holder.image = (ImageView) convertView.findViewById (R.id.t2);
            holder.nameText = (TextView) convertView.findViewById (R.id.t5);
            holder.spotNameText = (TextView) convertView.findViewById (R.id.t6);
            holder.speedText = (TextView) convertView.findViewById (R.id.t7);
            holder.distanceText = (TextView) convertView.findViewById (R.id.t8);
            convertView.setTag (holder);
        } else {
            holder = (ViewHolder) convertView.getTag ();
        }
        // t9 is hidden on row 0 and shown on every other row. The explicit VISIBLE is needed
        // because a recycled row may still carry GONE from an earlier position 0.
        if (position == 0) convertView.findViewById (R.id.t9).setVisibility (View.GONE);
        else convertView.findViewById (R.id.t9).setVisibility (View.VISIBLE);
        holder.nameText.setText (beans.get (position).getName () + "");
        holder.spotNameText.setText (beans.get (position).getSpotName () + "");
        // Uses the same formatting as the detail screen: 0 gives "N/A  " and 2048 gives "2.00
        // MB/S".
        String[] speedDesc = Utils.formatSpeed(beans.get (position).getSpeed ());
        holder.speedText.setText (speedDesc[0]+"  "+speedDesc[1]);
        holder.distanceText.setText (beans.get (position).getDistance ());


        // Only the first image URL is used as the row thumbnail. Empty or null URLs start no load;
        // they cancel the recycled row's load and clear its thumbnail.
        if (!TextUtils.isEmpty (beans.get (position).getImgUrl1 ())) {
            Picasso.with (context).load (beans.get (position).getImgUrl1 ()).into (holder.image);
        } else {
            Picasso.with (context).cancelRequest (holder.image);
            holder.image.setImageDrawable (null);
        }
        return convertView;
    }

    /**
     * Holds a row's views, found once at inflation and reused when the row is recycled.
     */
    static class ViewHolder {
        private ImageView image;
        private TextView nameText;
        private TextView spotNameText;
        private TextView speedText;
        private TextView distanceText;

        private ViewHolder() {}
    }
}
