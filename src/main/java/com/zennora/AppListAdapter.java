/*
 * Backs a flat list view of AppModel rows, each showing the app's label, its icon loaded through
 * Picasso, and a check image chosen by the model's isSelected flag. setApps swaps in a new list
 * and refreshes the view; until it is called, the adapter reports zero rows.
 */
package com.zennora;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class AppListAdapter extends BaseAdapter {

    private ArrayList<String> names = new ArrayList();
    private TreeSet<Integer> selected = new TreeSet();
    private LayoutInflater inflater;
    private List<AppModel> apps;
    private List<AppModel> pendingApps;
    private List<AppModel> filteredApps;

    public AppListAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pendingApps = new ArrayList();
        this.filteredApps = new ArrayList();
    }

    /**
     * Reads from the list set by setApps; getItem returns this name rather than the AppModel
     * itself.
     */
    public String getAppNameAt(int position) {
        return this.apps.get(position).getAppName();
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show only after another
     * notifyDataSetChanged.
     */
    public void setApps(List<AppModel> apps) {
        this.apps = apps;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.apps != null ? this.apps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.getAppNameAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the position set selected, not from the models' isSelected flag;
        // both types bind the same layout, so getView handles them in one shared case.
        return this.selected.contains(position) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case 0:
            case 1:
                AppListAdapter.AppRowHolder holder;
                if (convertView == null) {
                    holder = new AppListAdapter.AppRowHolder();
                    // Layout ax and its three ids are shared with the app rows of
                    // AppChooserAdapter.
                    convertView = this.inflater.inflate(R.layout.ax, null);
                    holder.labelView = (TextView) convertView.findViewById(R.id.ia);
                    holder.iconView = (ImageView) convertView.findViewById(R.id.i_);
                    holder.checkView = (ImageView) convertView.findViewById(R.id.ib);

                    convertView.setTag(holder);
                } else {
                    holder = (AppListAdapter.AppRowHolder) convertView.getTag();
                }
                holder.labelView.setText(this.apps.get(position).getLabel());
                Picasso.with(AppContext.getAppContext()).load(Uri.parse("android.resource://" + this.apps.get(position).getPackageName() + "/" + this.apps.get(position).getIconId())).into(holder.iconView);
                // The check image is set on every bind, because a recycled row may still show the
                // previous model's image.
                if (this.apps.get(position).isSelected()) {
                    holder.checkView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.jj));
                } else {
                    holder.checkView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.nq));
                }
        }

        return convertView;
    }

    public static class AppRowHolder {
        public TextView labelView;
        public ImageView iconView;
        public ImageView checkView;

        public AppRowHolder() {
        }
    }
}
