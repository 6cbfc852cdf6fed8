/*
 * Feeds a list view that lets the user pick from installed apps, optionally preceded by a section
 * of recent apps. setData supplies both lists, and getCount, getItem, getItemViewType and getView
 * all derive the same row layout from the size of the recent list. With no recent apps there is
 * one header row and then the installed apps; otherwise there is a header, the recent apps, a
 * second header, and then the installed apps. Header and app rows use separate layouts and holder
 * classes, and the two view types keep recycled rows paired with the matching holder tag.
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

import java.util.List;

public class AppChooserAdapter extends BaseAdapter {
    private List<AppModel> recentApps;
    private LayoutInflater inflater;
    private List<AppModel> installedApps;
    private Context context;

    public AppChooserAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * Stores both references without calling notifyDataSetChanged, so refreshing after a change is
     * left to the caller; both lists must be non-null before getCount runs.
     */
    public void setData(List<AppModel> installed, List<AppModel> recent) {
        this.installedApps = installed;
        this.recentApps = recent;
    }

    @Override
    public int getCount() {
        // Two header rows are added when recent apps exist and one when they do not: 3 recent and
        // 5 installed give 3 + 5 + 2 = 10 rows, while 0 recent and 5 installed give 6.
        return this.recentApps.size() == 0 ? this.installedApps.size() + 1 : this.recentApps.size() + this.installedApps.size() + 2;
    }

    @Override
    public Object getItem(int position) {
        // Returns the header String or the AppModel that getView shows at this position.
        return position == 0 && this.recentApps.size() == 0 ? this.context.getResources().getString(R.string.ch) : (position == 0 && this.recentApps.size() != 0 ? this.context.getResources().getString(R.string.fa) : (this.recentApps.size() == 0 ? this.installedApps.get(position - 1) : (position == this.recentApps.size() + 1 ? this.context.getResources().getString(R.string.gb) : (position > 0 && position < this.recentApps.size() + 1 ? this.recentApps.get(position - 1) : (position > this.recentApps.size() + 1 ? this.installedApps.get(position - this.recentApps.size() - 2) : null)))));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks header rows: position 0 always, plus position recent size + 1 when recent
        // apps exist (with 3 recent apps, positions 0 and 4); every other position is an app row
        // of type 1.
        return position != 0 && (this.recentApps.size() == 0 || position != this.recentApps.size() + 1) ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values returned by getItemViewType, so the list recycles header and
        // app views separately and the tag casts in getView get the right holder class.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (this.getItemViewType(position)) {
            case 0:
                AppChooserAdapter.ChooserHeaderHolder headerHolder;
                if (convertView == null) {
                    headerHolder = new AppChooserAdapter.ChooserHeaderHolder();
                    // The holder is stored as the view's tag, so a recycled view skips the
                    // findViewById lookups.
                    convertView = this.inflater.inflate(R.layout.c0, null);
                    headerHolder.labelView = (TextView) convertView.findViewById(R.id.l9);
                    convertView.setTag(headerHolder);
                } else {
                    headerHolder = (AppChooserAdapter.ChooserHeaderHolder) convertView.getTag();
                }

                // Picks the header text the same way getItem does: the first header depends on
                // whether a recent section exists, and the only other header sits between the
                // recent and installed sections.
                if (position == 0 && this.recentApps.size() == 0) {
                    headerHolder.labelView.setText(this.context.getResources().getString(R.string.ch));
                } else if (position == 0 && this.recentApps.size() != 0) {
                    headerHolder.labelView.setText(this.context.getResources().getString(R.string.fa));
                } else {
                    headerHolder.labelView.setText(this.context.getResources().getString(R.string.gb));
                }
                break;
            case 1:
                AppChooserAdapter.ChooserAppHolder appHolder;
                if (convertView == null) {
                    appHolder = new AppChooserAdapter.ChooserAppHolder();
                    convertView = this.inflater.inflate(R.layout.ax, null);
                    appHolder.labelView = (TextView) convertView.findViewById(R.id.ia);
                    appHolder.iconView = (ImageView) convertView.findViewById(R.id.i_);
                    appHolder.checkView = (ImageView) convertView.findViewById(R.id.ib);

                    convertView.setTag(appHolder);
                } else {
                    appHolder = (AppChooserAdapter.ChooserAppHolder) convertView.getTag();
                }

                // With no recent apps the installed index is position - 1; otherwise recent rows
                // occupy positions 1 to recent size, and installed rows start after the second
                // header.
                if (this.recentApps.size() == 0) {
                    AppModel installedModel = this.installedApps.get(position - 1);
                    appHolder.labelView.setText(installedModel.getLabel());
                    // Picasso loads the icon from an android.resource URI built from the app's
                    // package name and icon resource id, so it is read from that package's
                    // resources.
                    Picasso.with(AppContext.getAppContext()).load(Uri.parse("android.resource://" + installedModel.getPackageName() + "/" + installedModel.getIconId())).into(appHolder.iconView);
                    LogUtil.logDebug("getIconId:" + installedModel.getIconId());
                    appHolder.checkView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.nq));
                } else if (position > 0 && position < this.recentApps.size() + 1) {
                    AppModel recentModel = this.recentApps.get(position - 1);
                    appHolder.labelView.setText(recentModel.getLabel());
                    LogUtil.logDebug("getIconId:" + recentModel.getIconId());
                    Picasso.with(AppContext.getAppContext()).load(Uri.parse("android.resource://" + recentModel.getPackageName() + "/" + recentModel.getIconId())).into(appHolder.iconView);
                    // Recent rows get the jj check image, while installed rows in both other
                    // branches get nq.
                    appHolder.checkView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.jj));
                } else {
                    // With 3 recent apps, position 6 maps to installed index 6 - 3 - 2 = 1,
                    // skipping the leading header, the three recent rows and the second header.
                    AppModel model = this.installedApps.get(position - this.recentApps.size() - 2);
                    LogUtil.logDebug("getIconId:" + model.getIconId());
                    appHolder.labelView.setText(model.getLabel());
                    Picasso.with(AppContext.getAppContext()).load(Uri.parse("android.resource://" + model.getPackageName() + "/" + model.getIconId())).into(appHolder.iconView);
                    appHolder.checkView.setImageDrawable(AppContext.getAppContext().getResources().getDrawable(R.drawable.nq));
                }
        }

        return convertView;
    }

    /**
     * Caches the label, icon and check views of layout ax, which AppListAdapter also uses for its
     * rows.
     */
    public static class ChooserAppHolder {
        public TextView labelView;
        public ImageView iconView;
        public ImageView checkView;

        public ChooserAppHolder() {
        }
    }

    public static class ChooserHeaderHolder {
        public TextView labelView;

        public ChooserHeaderHolder() {
        }
    }
}
