/*
 * Binds a list of access point items to a RecyclerView and groups them under sticky title rows.
 * Each item's list type picks both its view type and its row holder: AP items get a full row with
 * lock, state, signal and percent views, and EMPTY items get an empty row. getHeaderId and
 * onBindHeaderViewHolder derive the group and its title from the same item's list type and item
 * type, while getItemId supplies the stable ids. Strings and drawables used while binding are
 * loaded once in the constructor.
 */
package com.zennora;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import java.util.List;

/**
 * Shows AP rows and EMPTY rows and builds title rows through StickyRecyclerHeadersAdapter. The view type is the
 * item's ItemType.ListType ordinal.
 */
public class WifiListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    private Context context;
    private Drawable connectingIcon;
    private String connectingLabel;
    private String connectedLabel;
    private String failedLabel;
    private Drawable failIcon;
    private Drawable successIcon;
    private Drawable secureSuccessIcon;
    private Drawable loginIcon;
    private String labelOpen;
    private String labelPassword;
    private String labelZoomy;
    /**
     * The list is held by reference and not copied, so the caller's changes show here directly,
     * and the RecyclerView learns of them only through notify calls.
     */
    private List<AccessPointItem> items;
    private String passwordLabel;
    private String timeoutLabel;
    private String savedLabel;

    public WifiListAdapter(Context context, List<AccessPointItem> items) {
        this.context = context;
        this.items = items;
        // Stable ids let the RecyclerView match rows across data changes by getItemId rather than
        // by position, so the id for a given network has to stay the same between refreshes.
        this.setHasStableIds(true);
        // Loaded before any bind, because pickStateIcon returns these cached drawables.
        this.loadResources();
    }

    /**
     * Only two network states get an icon: CONNECTING shows the connecting icon, CONNECTED picks
     * one by the check result, and every other state returns null, which clears the ImageView. For
     * example, CONNECTED with SUCCESS and isShareable true gives secureSuccessIcon, and with
     * isShareable false it gives successIcon.
     */
    private Drawable pickStateIcon(NetworkInfo.DetailedState detailedState, WifiConstants.ResultCode resultCode, boolean isShareable) {
        NetworkInfo.State state = WifiUtils.toNetworkState(detailedState);
        Drawable icon = null;
        if (state == NetworkInfo.State.CONNECTING) {
            icon = connectingIcon;
        } else if (state == NetworkInfo.State.CONNECTED) {
            icon = null;
            switch (resultCode) {
                case UNKNOWN: {
                    break;
                }
                case SUCCESS:
                    if (isShareable) {
                        icon = secureSuccessIcon;
                    } else {
                        icon = successIcon;
                    }
                    break;
                // FAIL and TIMEOUT share the fail icon, LOGIN gets its own icon, and UNKNOWN keeps
                // null.
                case FAIL:
                    icon = failIcon;
                    break;
                case TIMEOUT:
                    icon = failIcon;
                    break;
                case LOGIN:
                    icon = loginIcon;
                    break;
            }
        }
        return icon;
    }

    /**
     * Resources are resolved through the constructor's context; each drawable is loaded once and
     * the same instance is shared by every row that shows it.
     */
    private void loadResources() {
        this.labelZoomy = this.context.getResources().getString(R.string.ey);
        this.labelOpen = this.context.getResources().getString(R.string.ex);
        this.labelPassword = this.context.getResources().getString(R.string.ez);
        this.connectedLabel = this.context.getString(R.string.ig);
        this.savedLabel = this.context.getString(R.string.ew);
        this.passwordLabel = this.context.getString(R.string.fp);
        this.connectingLabel = this.context.getString(R.string.et);
        this.failedLabel = this.context.getString(R.string.eu);
        this.timeoutLabel = this.context.getString(R.string.ev);

        this.loginIcon = this.context.getResources().getDrawable(R.drawable.o4);
        this.failIcon = this.context.getResources().getDrawable(R.drawable.l2);

        this.successIcon = this.context.getResources().getDrawable(R.drawable.nf);
        this.secureSuccessIcon = this.context.getResources().getDrawable(R.drawable.iz);
        this.connectingIcon = this.context.getResources().getDrawable(R.drawable.iq);
    }

    @Override
    public long getHeaderId(int position) {
        // Items that share an id are grouped under one sticky header: ZOOMY, OPEN, EMPTY, and
        // PASSWORD items with a network id all return 1, PASSWORD items without one return 3, and
        // anything else, including a position past the end, returns -1.
        long headerId = -1L;

        if (position < this.items.size()) {
            switch (this.getItem(position).listType) {
                case AP: {
                    switch (this.getItem(position).itemType) {
                        case ZOOMY:
                        case OPEN: {
                            headerId = 1L;
                            break;
                        }
                        case PASSWORD: {
                            headerId = this.getItem(position).hasNetworkId() ? 1L : 3L;
                            break;
                        }
                        default: {
                            headerId = -1L;
                            break;
                        }
                    }
                    break;
                }
                case EMPTY: {
                    headerId = 1L;
                    break;
                }
                default: {
                    headerId = -1L;
                    break;
                }
            }
        }
        return headerId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dc, parent, false);
        return new TitleRowHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TitleRowHolder titleRowHolder = (TitleRowHolder) holder;
        // The title is chosen from this item's own types and does not consult hasNetworkId, unlike
        // getHeaderId; a position past the end leaves the title view unchanged.
        String titleLabel = "";
        if (position < this.items.size()) {
            switch (this.getItem(position).listType) {
                case AP: {
                    switch (this.getItem(position).itemType) {
                        case ZOOMY:
                        case OPEN: {
                            titleLabel = this.context.getResources().getString(R.string.j7);
                            break;
                        }
                        case PASSWORD: {
                            titleLabel = this.context.getResources().getString(R.string.ge);
                            break;
                        }
                        default: {
                            titleLabel = "";
                            break;
                        }
                    }
                    break;
                }
                case EMPTY: {
                    titleLabel = this.context.getResources().getString(R.string.j7);
                    break;
                }
                default: {
                    titleLabel = "";
                    break;
                }
            }
            titleRowHolder.titleText.setText(titleLabel);
        }
    }

    public void bindApRow(ApRowHolder apRowHolder, int position) {
        final AccessPointItem item = this.getItem(position);
        final String ssid = item.ssid;
        final NetworkInfo.DetailedState detailedState = item.detailedState;
        final WifiConstants.ResultCode checkResult = item.apCheckResult;
        final int rssi = item.rssi;
        apRowHolder.ssidText.setText(ssid);
        // Lock icon priority is ZOOMY first, then open, then a password network that has a network
        // id; any other item hides the icon with GONE, which also removes its space from the row.
        if (item.isZoomy()) {
            apRowHolder.lockIcon.setVisibility(View.VISIBLE);
            apRowHolder.lockIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.oq));
        } else if (item.isOpen()) {
            apRowHolder.lockIcon.setVisibility(View.VISIBLE);
            apRowHolder.lockIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.ns));
        } else if (item.hasNetworkId() && item.isPassword()) {
            apRowHolder.lockIcon.setVisibility(View.VISIBLE);
            apRowHolder.lockIcon.setImageDrawable(this.context.getResources().getDrawable(R.drawable.jl));
        } else {
            apRowHolder.lockIcon.setVisibility(View.GONE);
        }

        int signalPercent;
        // Items with detail show the connection state icon and cap the percent at 100; items
        // without detail hide the state icon and status text and show the percent uncapped.
        if (item.hasDetail()) {
            apRowHolder.stateIcon.setVisibility(View.VISIBLE);
            Drawable stateIcon = this.pickStateIcon(detailedState, checkResult, item.isShareable());
            apRowHolder.stateIcon.setImageDrawable(stateIcon);
            int signalLevel = WifiUtils.rssiToBars(rssi);
            signalPercent = WifiUtils.rssiToPercent(rssi);
            // For example, a percent of 117 from WifiUtils.rssiToPercent is shown as 100%, while
            // 64 is shown unchanged.
            signalPercent = ((signalPercent <= 100) ? signalPercent : 100);
            apRowHolder.percentText.setText(signalPercent + "%");
            // Cases 0 and 1 share one image, so the plusOne result selects among four signal
            // drawables.
            switch (WifiUtils.plusOne(signalLevel)) {
                case 0:
                case 1: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.of);
                    break;
                }
                case 2: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.og);
                    break;
                }
                case 3: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.oh);
                    break;
                }
                case 4: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.oe);
                    break;
                }
            }

        } else {
            apRowHolder.statusText.setVisibility(View.GONE);
            int signalLevel = WifiUtils.rssiToBars(rssi);
            signalPercent = WifiUtils.rssiToPercent(rssi);
            apRowHolder.percentText.setText(signalPercent + "%");
            apRowHolder.stateIcon.setVisibility(View.GONE);
            switch (WifiUtils.plusOne(signalLevel)) {
                case 0:
                case 1: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.of);
                    break;
                }
                case 2: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.og);
                    break;
                }
                case 3: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.oh);
                    break;
                }
                case 4: {
                    apRowHolder.signalIcon.setImageResource(R.drawable.oe);
                    break;
                }
            }
        }
    }

    /**
     * EMPTY rows have nothing to bind; their layout is static.
     */
    public void bindEmptyRow(EmptyRowHolder emptyRowHolder, int position) {
    }

    public AccessPointItem getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        long itemId = 0L;

        // A position of -1 maps to id 0, as do list types other than AP and EMPTY.
        if (position != -1) {
            AccessPointItem item = this.getItem(position);
            if (item.listType == ItemType.ListType.AP) {
                // The SSID and BSSID are concatenated and hashed, so the same network keeps its id
                // across refreshes; the 32-bit hash is widened to long, and two different networks
                // can still get the same id.
                String fullName = item.ssid + item.bssid;
                itemId = fullName.hashCode();
            } else if (item.listType == ItemType.ListType.EMPTY) {
                // All EMPTY rows share one fixed id, the hash of the constant's name.
                itemId = ItemType.ListType.EMPTY.name().hashCode();
            }
        }
        return itemId;
    }

    /**
     * onCreateViewHolder and onBindViewHolder compare against the same ordinals, so reordering the
     * ListType constants keeps them in step.
     */
    @Override
    public int getItemViewType(int position) {
        AccessPointItem item = this.getItem(position);
        return item.listType.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = this.getItemViewType(position);
        // Dispatch uses the same ordinal comparison as onCreateViewHolder, so each cast receives
        // the holder class created for that type.
        if (viewType == ItemType.ListType.AP.ordinal()) {
            this.bindApRow((ApRowHolder) holder, position);
        } else if (viewType == ItemType.ListType.EMPTY.ordinal()) {
            this.bindEmptyRow((EmptyRowHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        if (viewType == ItemType.ListType.AP.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dj, parent, false);
            // Each row type inflates its own layout with attachToRoot false, leaving it to the
            // RecyclerView to add the view.
            viewHolder = new ApRowHolder(view, this);
        } else if (viewType == ItemType.ListType.EMPTY.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cv, parent, false);
            viewHolder = new EmptyRowHolder(view, this);
        }
        return viewHolder;
    }

    public static class EmptyRowHolder extends RecyclerView.ViewHolder {
        public EmptyRowHolder(View v, final WifiListAdapter listAdapter) {
            super(v);
        }
    }

    /**
     * Looks up its child views once at creation, so bindApRow only sets their content.
     */
    public static class ApRowHolder extends RecyclerView.ViewHolder {
        public TextView percentText;
        public TextView ssidText;
        public ImageView stateIcon;
        public RelativeLayout rootLayout;
        public TextView statusText;
        public ImageView lockIcon;
        public ImageView signalIcon;

        public ApRowHolder(View v, final WifiListAdapter listAdapter) {
            super(v);
            this.rootLayout = (RelativeLayout) v.findViewById(R.id.r7);
            this.signalIcon = (ImageView) v.findViewById(R.id.r8);
            this.percentText = (TextView) v.findViewById(R.id.ra);
            this.lockIcon = (ImageView) v.findViewById(R.id.r_);
            this.stateIcon = (ImageView) v.findViewById(R.id.rb);
            this.ssidText = (TextView) v.findViewById(R.id.nt);
            this.statusText = (TextView) v.findViewById(R.id.r9);
        }
    }

    public static class TitleRowHolder extends RecyclerView.ViewHolder {
        TextView titleText;

        public TitleRowHolder(View view) {
            super(view);
            // Layout dc must contain a view with this id, or titleText is null.
            titleText = (TextView) view.findViewById(R.id.title);
        }
    }
}
