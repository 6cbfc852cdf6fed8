/*
 * Shows nearby Wi-Fi hotspots in a sticky-header list, with a header that sums up the current
 * connection, and switches among a Wi-Fi-off panel, a scanning radar and the list. Scan results
 * arrive through WifiListCallback and connection changes through the listener callbacks; both feed
 * AccessPointManager, notify the adapter and redraw the header through updateHeaderView. onStart
 * registers the scan, password, connect and EventBus listeners and onStop removes them, while
 * onResume and onPause switch scanning on and off. onCreate registers the load receiver, which
 * onDestroyView unregisters, and it starts a version check that can lead to an update dialog, the
 * store listing or offerUsageAccess. A tap on a row or on the header is routed by connection state
 * and check result, and swiping up at the bottom of the list shows a timed loading overlay and
 * requests an ad.
 */
package com.zennora;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.VpMainActivity;
import com.obnelio.wifi.activity.WebLoginActivity;
import com.obnelio.wifi.bean.VersionBean;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.view.FindWifiFab;
import com.obnelio.wifi.view.RandomWifiIconView;
import com.obnelio.wifi.view.WaveView;


import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import pl.droidsonroids.gif.GifImageView;

public class WifiListFragment extends BaseFragment implements View.OnClickListener, InfoListener,
        UsageAccessWatcher.UsageAccessListener, ConnectStateListener {
    /**
     * The adapter is built from this holder's getItems(). Each updateItem or buildItems call in
     * this class is followed by notifyDataSetChanged so the list redraws.
     */
    private AccessPointManager dataHolder;
    private WifiListAdapter listAdapter;
    /**
     * Read once in loadResources during onCreate and used only by createView to choose the first
     * panel. Later Wi-Fi changes reach the UI through updateToggleState, onResume and the scan
     * callback, not through this field.
     */
    private boolean wifiEnabled;
    private RandomWifiIconView randomIconView;
    private ImageView arrowButton;
    private TextView radarText;
    private Button toggleButton;

    private WifiConnectManager wifiService;
    private List<AccessPoint> hotspotList;
    /**
     * Created only when checkNetworkAndUpdate finds an active connection. onPause cancels it if it
     * exists.
     */
    private UpdateTask updateTask;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment.
     * It carries only the five-second loading timeout, and onDestroyView clears it.
     */
    private Handler handler = new Handler();
    /**
     * Y of the last ACTION_DOWN on the list. Later MOVE and UP events measure the swipe against
     * it.
     */
    private float touchStartY = 0;
    private FindWifiFab findFab;
    private RecyclerView listView;
    private Context appContext;

    private TextView titleText;
    private TextView subtitleText;
    private ImageView statusIcon;
    private ImageView headerIcon;
    private ImageView mapButton;

    private Drawable loginIcon;
    private Drawable failIcon;
    private Drawable secureSuccessIcon;
    private Drawable noWifiIcon;
    private Drawable successIcon;
    private Drawable connectingIcon;
    private Drawable scanIcon;
    private Drawable closedWifiIcon;
    private Drawable warningIcon;
    private Drawable connectedHeaderIcon;

    private RelativeLayout radarLayout;
    private RelativeLayout headerLayout;
    private RelativeLayout wifiClosedLayout;

    private ConnectProgressDialog connectDialog;
    private WifiListCallback wifiListCallback;
    private ApStatusChecker connectionObserver;
    private WaveView waveView;
    private String shareText;

    private View rootView;
    /**
     * Stays false until passwordCallback reports success or error. While false, each scan result
     * in WifiListCallback starts another password download through refreshWifiList.
     */
    private boolean passwordChecked;

    private GifImageView gifView;
    private RelativeLayout scanLayout;
    private RelativeLayout loadingLayout;
    private RadarDrawable radarDrawable;
    /**
     * Size of the last scan list, shown in the header title when no network is connected.
     */
    private int hotspotCount;
    private String connectedText;
    private String connectingText;
    private String unknownStatusText;
    private String failText;
    private String loginText;
    private String timeoutText;
    private ImageView radarImage;
    /**
     * Index 0 colours the radar while it fades in and index 1 replaces it when the fade ends. The
     * second value is the same green with alpha 0x80, about half opacity.
     */
    private int[] radarColors = {Color.parseColor("#66B748"), Color.parseColor("#8066B748")};
    /**
     * Built lazily in startRadarAnimation and reused, unless stopLoadingAnimation cancels it
     * mid-run and clears it.
     */
    private ValueAnimator alphaAnimator;
    /**
     * Rebuilt on each startLoadingAnimation call and cleared by stopLoadingAnimation while it
     * repeats.
     */
    private ValueAnimator scaleAnimator;
    private LocationManager locationManager;

    /**
     * Both outcomes stop the fab animation, end the swipe spinner and set passwordChecked, so
     * later scan results no longer trigger a download. Only success starts a new scan to show the
     * result.
     */
    private ShareCallback passwordCallback = new ShareCallback() {
        @Override
        public void onComplete() {
            LogUtil.logDebug("onGetPasswordSuccess");
            findFab.stopAnimation();
            wifiService.startScan();
            passwordChecked = true;
            refreshLayout.setRefreshing(false);

        }

        @Override
        public void onError(String error) {
            LogUtil.logDebug("onGetPasswordFail");
            findFab.stopAnimation();
            LogUtil.logDebug("onGetPasswordFail " + error);
            refreshLayout.setRefreshing(false);
            passwordChecked = true;

        }
    };

    /**
     * Ends the loading overlay early when the interstitial-loaded broadcast arrives. Without it,
     * the five-second timeout posted by startLoading ends it.
     */
    private BroadcastReceiver loadSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(AppContext.getAppContext().getPackageName() + ".intersitial.load.success")) {
                LogUtil.logDebug("finish animation");
                stopLoadingAnimation();
            }
        }
    };

    /**
     * Shown on long press of an AP row. buildMenu may return null, and then nothing is shown.
     */
    private void showInfoDialog(AccessPointItem item) {
        ShareListDialog dialog = WifiMenuBuilder.buildMenu(getActivity(), item);
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * The dialog window is sized from two dimension resources before show. It also opens from
     * onStateChanged for the AP that changed.
     */
    private void showHotspotDialog(AccessPoint ap) {
        PasswordInputDialog dialog = new PasswordInputDialog(getContext(), ap, getActivity().getSupportFragmentManager());
        dialog.getWindow().setLayout((int) (appContext.getResources().getDimension(R.dimen.i8)), (int) (appContext.getResources().getDimension(R.dimen.hk)));
        dialog.show();
    }

    /**
     * Draws the header in one of two forms. The not-connected form is used for a null AP, an AP
     * with neither SSID nor BSSID, a null detailed state, or a state that maps to DISCONNECTED.
     * Every other AP gets its SSID as the title and a subtitle chosen by state and check result.
     */
    private void updateHeaderView(final ConnectAccessPoint connectAp, boolean isConnecting) {
        LogUtil.logDebugWithTag("csc", "updateHeaderView");
        
        if (connectAp == null || (TextUtils.isEmpty(connectAp.getSsid()) && TextUtils.isEmpty(connectAp.getBssid()))|| connectAp.getDetailedState() == null 
                || WifiUtils.toNetworkState(connectAp.getDetailedState()) == NetworkInfo.State.DISCONNECTED) {
            LogUtil.logDebugWithTag("csc", "null");

            // Not connected: both icons switch to warning and no-Wi-Fi, and the title may wrap to
            // two lines because the subtitle is hidden.
            headerIcon.setImageDrawable(warningIcon);
            statusIcon.setImageDrawable(noWifiIcon);
            
            titleText.setMaxLines(2);
            subtitleText.setVisibility(View.GONE);
            // The title depends on hotspotCount, the size of the last scan list: zero gives the
            // no-WiFi text, and for example 4 gives a count line followed by the found-nearby
            // line.
            if (hotspotCount == 0) {
                titleText.setText("No WiFi Nearby");
            } else {
                titleText.setText(hotspotCount + "WiFi hotspots \n found nearby");
            }
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            
            // A null argument makes handleHeaderClick fall back to wifiService.getConnectInfo()
            // when tapped.
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleHeaderClick(null);
                }
            });
            
            return;
        }

        subtitleText.setVisibility(View.VISIBLE);
        titleText.setMaxLines(1);

        titleText.setText(connectAp.getSsid());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

        // A null state leaves the subtitle, icons and arrow listener from the previous call in
        // place. States other than CONNECTING and CONNECTED change only the title.
        final NetworkInfo.State state = WifiUtils.toNetworkState(connectAp.getDetailedState());
        if (state != null) {
            if (state.equals(NetworkInfo.State.CONNECTING)) {
                subtitleText.setText(connectingText);
                headerIcon.setImageDrawable(warningIcon);
                statusIcon.setImageDrawable(connectingIcon);
            }
            if (state.equals(NetworkInfo.State.CONNECTED)) {

                // This default text stays only when the check result matches none of the five
                // cases. UNKNOWN also leaves both icons as they were.
                String status = appContext.getString(R.string.id);
                switch (connectAp.getApCheckResult()) {
                    case UNKNOWN:
                        status = connectedText.concat(" ").concat(unknownStatusText);
                        break;
                    case FAIL:
                        status = failText;
                        headerIcon.setImageDrawable(warningIcon);
                        statusIcon.setImageDrawable(failIcon);
                        break;
                    case LOGIN:
                        status = loginText;
                        headerIcon.setImageDrawable(warningIcon);
                        statusIcon.setImageDrawable(loginIcon);
                        break;
                    case SUCCESS:
                        status = connectedText;
                        // A successful check shows one of two success icons, depending on whether
                        // the AP's password can be shared.
                        if (connectAp.isShareAvailable()) {
                            statusIcon.setImageDrawable(secureSuccessIcon);
                        } else {
                            statusIcon.setImageDrawable(successIcon);
                        }
                        headerIcon.setImageDrawable(connectedHeaderIcon);
                        break;
                    case TIMEOUT:
                        status = timeoutText;
                        headerIcon.setImageDrawable(warningIcon);
                        statusIcon.setImageDrawable(failIcon);
                        break;
                }
                subtitleText.setText(status);

            }
            // Rebound on each call with the AP just drawn, so a header tap acts on the most recent
            // state rather than on an older one.
            arrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleHeaderClick(connectAp);
                }
            });
        }

    }

    /**
     * Does nothing when the fragment has no activity or the activity has no content view. The host
     * must be a BaseActivity, or the cast fails.
     */
    private void showSnackbar(String msg) {
        if (getActivity() != null) {
            if (getActivity() != null && ((BaseActivity) getActivity()).getContentView() != null) {

                View contentView = ((BaseActivity) getActivity()).getContentView();
                if (contentView != null) {
                    Snackbar.make(contentView, msg, Snackbar.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * With true, the closed panel replaces the list and the radar and the header shows the off
     * texts. With false, the radar is shown, its scan animations restart and the list is hidden.
     * Because of that, calling this with false after results are on screen goes back to the radar.
     */
    private void setWifiClosedView(boolean isClosed) {
        LogUtil.logDebug("setIsWifiClosedView");
        if (isClosed) {
            // Clickable here so the user can switch Wi-Fi on. onClick turns it off again once
            // setWifiEnabled succeeds.
            toggleButton.setClickable(true);

            wifiClosedLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            radarLayout.setVisibility(View.GONE);

            headerIcon.setImageDrawable(warningIcon);
            
            subtitleText.setVisibility(View.VISIBLE);
            titleText.setMaxLines(1);
            titleText.setText("WiFi is Close");
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText("Please Open WiFi");

            statusIcon.setImageDrawable(closedWifiIcon);
        } else {
            listView.setVisibility(View.GONE);
            radarLayout.setVisibility(View.VISIBLE);

            headerLayout.setVisibility(View.VISIBLE);

            waveView.startScanAnimation();
            randomIconView.startScanAnimation();

            wifiClosedLayout.setVisibility(View.GONE);
        }

    }

    /**
     * An installed versionCode equal to or above the server's goes straight to offerUsageAccess.
     * When it is older, the positive button continues anyway and the negative button opens the
     * store listing. Throws if the package lookup fails.
     */
    private void checkVersionAndUpdate(int latestVersionCode) throws PackageManager.NameNotFoundException {
        // Reads this app's own package info to get the installed versionCode.
        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        int localVersion = packageInfo.versionCode;
        // For example, installed 15 against server 15 skips the dialog, while installed 12 against
        // 15 shows UpdateDialog.
        if (localVersion >= latestVersionCode) {
            offerUsageAccess();
        } else {
            final UpdateDialog dialog = new UpdateDialog(getActivity());
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    offerUsageAccess();
                    dialog.dismiss();

                }
            });
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openMarket();
                    dialog.dismiss();
                }
            });
            // The update dialog is sized from dimension resources before it is shown.
            dialog.getWindow().setLayout((int) (getResources().getDimension(R.dimen.i8)), (int) (getResources().getDimension(R.dimen.hb)));
            dialog.show();
        }
    }


    /**
     * Rows that are not shareable, and shareable rows that are neither connecting nor connected,
     * go to showConnectConfirm. For a connected row, FAIL and TIMEOUT refresh Wi-Fi and reconnect
     * the same item. SUCCESS shows the share dialog for wifiService's current connection when the
     * item has detail, or broadcasts a jump to discovery when it has none. LOGIN opens the web
     * login page.
     */
    private void handleHotspotClick(AccessPointItem item) {
        if (item.isShareable()) {
            // The state comes from the row's own detailed state, not from the live connection.
            final NetworkInfo.State state = WifiUtils.toNetworkState(item.detailedState);
            final WifiConstants.ResultCode resultCode = item.apCheckResult;
            if (state == NetworkInfo.State.CONNECTING) {
                // Still connecting: nothing to do yet
            } else if (state == NetworkInfo.State.CONNECTED) {
                switch (resultCode) {
                    case FAIL:
                        wifiService.refreshWifi();
                        connectHotspot(item);
                        break;
                    case SUCCESS:
                        if (item.hasDetail()) {
                            showConnectedDialog(wifiService.getConnectInfo());
                        } else {
                            sendDiscoveryBroadcast();
                        }
                        break;
                    case TIMEOUT:
                        wifiService.refreshWifi();
                        connectHotspot(item);

                        break;
                    case LOGIN:
                        LogUtil.logDebug("Login");
                        openWebLogin();
                        break;
                    default:
                        break;
                }
            } else {
                showConnectConfirm(item);
            }
        } else {
            showConnectConfirm(item);
        }
    }

    /**
     * With true, the list and header are shown and the radar's scan animations are stopped through
     * startWaveAnimations. With false, only the radar stays visible and the header is hidden too.
     */
    private void setWifiListView(boolean isListView) {
        LogUtil.logDebugWithTag("setIsWifiListView", isListView);
        if (isListView) {
            listView.setVisibility(View.VISIBLE);
            headerLayout.setVisibility(View.VISIBLE);

            wifiClosedLayout.setVisibility(View.GONE);
            radarLayout.setVisibility(View.GONE);

            startWaveAnimations();
        } else {
            radarLayout.setVisibility(View.VISIBLE);

            listView.setVisibility(View.GONE);
            wifiClosedLayout.setVisibility(View.GONE);
            headerLayout.setVisibility(View.GONE);

        }
    }

    /**
     * The four bind steps must run before setWifiClosedView, which touches the list, radar, header
     * and toggle views. wifiEnabled must already be set by loadResources in onCreate.
     */
    private View createView() {
        rootView = View.inflate(getActivity(), R.layout.dk, null);

        initListViews();
        bindRadarViews();

        bindHeaderViews();
        bindToggleViews();

        // With Wi-Fi on, the screen starts on the radar: setWifiClosedView(false) shows the header
        // and radar, then setWifiListView(false) hides the header again until results arrive.
        if (wifiEnabled) {
            setWifiClosedView(false);
            setWifiListView(false);

        } else {
            setWifiClosedView(true);
        }

        // SDK above 22 means API 23 or later, where location permissions are granted at runtime.
        // Both permissions are requested if either one is missing, with request code 0, which
        // onRequestPermissionsResult only logs.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
            }

        }
        return rootView;
    }

    /**
     * With no current connection, meaning both SSID and BSSID are empty, it connects at once.
     * Otherwise the user confirms first: confirm dismisses the dialog and then connects, and
     * cancel only dismisses.
     */
    private void showConnectConfirm(final AccessPointItem item) {
        if (TextUtils.isEmpty(wifiService.getConnectInfo().getSsid()) && TextUtils.isEmpty(wifiService.getConnectInfo().getBssid())) {
            connectHotspot(item);
        } else {
            final CloseableConfirmDialog dialog = new CloseableConfirmDialog(getActivity());
            dialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    connectHotspot(item);
                }
            });
            dialog.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setLayout((int) (getResources().getDimension(R.dimen.i8)), (int) (getResources().getDimension(R.dimen.i0)));
            dialog.show();
        }
    }


    /**
     * Binds the list area and wires its listeners. Both overlay layouts start GONE, which is the
     * condition startLoading checks before it shows them.
     */
    private void initListViews() {
        listView = (RecyclerView) rootView.findViewById(R.id.rs);
        scanLayout = (RelativeLayout) rootView.findViewById(R.id.ru);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.rq);
        radarImage = (ImageView) rootView.findViewById(R.id.rv);
        gifView = (GifImageView) rootView.findViewById(R.id.rd);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.rt);
        refreshLayout.setColorSchemeResources(R.color.df);
        loadingLayout.setVisibility(View.GONE);
        scanLayout.setVisibility(View.GONE);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh may first show the location-settings prompt, when the
                // usage-stats dialog is not due and the GPS provider is off. The refresh runs in
                // both cases.
                if (!UsageStatsDialog.shouldShow(getActivity()) && !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    final LocationSettingsDialog dialog = new LocationSettingsDialog(getActivity(), getResources().getString(R.string.fe));
                    if (!dialog.isShowing()) {
                        dialog.show();
                    }
                }

                refreshWifiList();
            }
        });

        // Both the fab and the map icon open MapActivity, and the map icon goes through onClick.
        findFab = (FindWifiFab) rootView.findViewById(R.id.rw);
        findFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });

        mapButton = (ImageView) rootView.findViewById(R.id.re);
        mapButton.setOnClickListener(this);

        // Setting even an empty listener makes the GIF view clickable, so taps on it are consumed
        // there.
        gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        gifView.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        dataHolder = new AccessPointManager();
        listAdapter = new WifiListAdapter(getContext(), dataHolder.getItems());
        // The sticky headers are drawn from the same adapter that supplies the rows.
        StickyRecyclerHeadersDecoration itemDecoration = new StickyRecyclerHeadersDecoration(listAdapter);

        listView.addItemDecoration(itemDecoration);
        listView.setAdapter(listAdapter);

        RecyclerClickSupport.of(listView).setOnItemClickListener(new RecyclerClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {

                // Guards against positions beyond the adapter's current count. Only AP rows react
                // to a tap.
                if (position < listAdapter.getItemCount()) {
                    final AccessPointItem item = listAdapter.getItem(position);
                    switch (item.listType) {
                        case AP:
                            handleHotspotClick(item);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        RecyclerClickSupport.of(listView).setOnItemLongClickListener(new RecyclerClickSupport.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id) {
                // Returns true for each row, so a long press is consumed even on rows that are not
                // APs.
                if (position < listAdapter.getItemCount()) {
                    final AccessPointItem item = listAdapter.getItem(position);
                    switch (item.listType) {
                        case AP:
                            showInfoDialog(item);
                            break;
                        default:
                            break;
                    }
                }
                return true;
            }
        });

        // Returns false so the RecyclerView still scrolls. MOVE is checked as well as UP, so the
        // trigger can fire during the gesture. startLoading ignores repeat calls while the overlay
        // is up.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartY = event.getY();
                        LogUtil.logDebugWithTag("onTouch", "ACTION_DOWN:" + touchStartY);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        LogUtil.logDebugWithTag("onTouch", "ACTION_UP:" + event.getY());
                        // canScrollVertically with 1 is false only when the list is at its bottom.
                        if (!ViewCompat.canScrollVertically(listView, 1)) {
                            LogUtil.logDebugWithTag("onTouch", "ACTION_DOWN:" + touchStartY);
                            // Swiped up at the bottom of the list: show the loading page
                            if (event.getY() - touchStartY < -100) {
                                startLoading();
                            }
                        }
                        break;
                }
                return false;
            }
        });

    }

    /**
     * A null item is ignored. Most Wi-Fi types show the progress dialog and call
     * connectByPassword. When the service returns false, the dialog is dismissed and a snackbar
     * reports the failure. A type that matches no case does nothing.
     */
    private void connectHotspot(AccessPointItem data) {
        if (data == null) return;
        ActivityTracker.trackEvent(getContext(), "CLICK_LIST_TO_CONNECT");
        WifiConstants.WifiType wifiType = data.wifiType;
        switch (wifiType) {
            case ZOOMY_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_ZOOMY_WIFI");
                showConnectingDialog();
                if (!wifiService.connectByPassword(data.ssid, data.bssid,data.security, "")) {
                    dismissConnectingDialog();
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                }
                break;
            case AIRPORT_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_AIRPORT_WIFI");
                showConnectingDialog();
                if (!wifiService.connectByPassword(data.ssid, data.bssid,data.security, "")) {
                    dismissConnectingDialog();
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                }
                break;
            
            case FREE_NET_WIFI:
                showConnectingDialog();
                if (!wifiService.connectByPassword(data.ssid, data.bssid, data.security, "")) {
                    dismissConnectingDialog();
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                }
                break;
            
            case WIFI_ID_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_WIFIID_WIFI");
                showConnectingDialog();
                if (!wifiService.connectByPassword(data.ssid, data.bssid,data.security, "")) {
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                    dismissConnectingDialog();
                }

                break;
            case PASSWORD_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_PASSWORD_WIFI");
                // A password network with a saved network id connects through that id. Without
                // one, the user is asked for the password in PasswordInputDialog.
                if (data.hasNetworkId()) {
                    showConnectingDialog();
                    if (!wifiService.connectByNetworkId(data.ssid, data.bssid, data.security, data.networkId)) {
                        showSnackbar(appContext.getResources().getString(R.string.d9));
                        dismissConnectingDialog();
                    }
                } else {
                    showHotspotDialog(data.toConfig());
                }
                break;
            case DOWNLOAD_PASSWORD_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_DOWNLOAD_PASSWORD_WIFI");
                showConnectingDialog();
                // This type connects with the password the service already holds for the AP.
                if (!wifiService.connectByStoredPassword(data.ssid, data.bssid, data.security, data.networkId)) {
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                    dismissConnectingDialog();
                }
                break;
            case OPEN_WIFI:
                ActivityTracker.trackEvent(getContext(), "TRY_CONNECT_OPEN_WIFI");
                showConnectingDialog();
                if (!wifiService.connectByPassword(data.ssid, data.bssid,data.security, "")) {
                    showSnackbar(appContext.getResources().getString(R.string.d9));
                    dismissConnectingDialog();
                }
                break;
        }
    }

    /**
     * Returns at once if either overlay is visible, so repeated swipe events start it only once.
     * Then it shows both layouts, starts the animations and requests an ad.
     */
    private void startLoading() {
        if (scanLayout.getVisibility() == View.VISIBLE || loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        LogUtil.logDebugWithTag("loadView", "return");
        loadingLayout.setVisibility(View.VISIBLE);
        scanLayout.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        loadAd();

        // Hides the overlay after 5 * 1000 = 5000 ms if the load broadcast has not already hidden
        // it. onDestroyView removes this pending runnable.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingLayout != null && scanLayout != null) {
                    stopLoadingAnimation();
                }
            }
        }, 5 * 1000);
    }

    /**
     * Shows the password-share dialog for the given connection, sized like the update dialog.
     */
    private void showConnectedDialog( ConnectAccessPoint connectedAp) {
        SharePasswordDialog dialog = new SharePasswordDialog(getContext(), connectedAp);
        dialog.getWindow().setLayout((int) (appContext.getResources().getDimension(R.dimen.i8)), (int) (appContext.getResources().getDimension(R.dimen.hb)));
        dialog.show();
    }

    private void bindRadarViews() {
        radarLayout = (RelativeLayout) rootView.findViewById(R.id.rn);
        waveView = (WaveView) rootView.findViewById(R.id.lp);
        randomIconView = (RandomWifiIconView) rootView.findViewById(R.id.ro);
        radarText = (TextView) rootView.findViewById(R.id.rp);

        // The radar starts animating as soon as it is bound. startWaveAnimations stops it once the
        // list appears.
        waveView.startScanAnimation();
        randomIconView.startScanAnimation();
    }

    /**
     * Uses the AP captured by the header listener. If that AP is null or has no state, it uses the
     * service's current connection and returns if that has no state either. Unlike a row tap,
     * SUCCESS checks isShareAvailable, and states other than connecting and connected do nothing.
     */
    private void handleHeaderClick(ConnectAccessPoint clickAp) {
        
        ConnectAccessPoint connectAp = clickAp;
        if (connectAp == null || connectAp.getDetailedState() == null) {
            connectAp = wifiService.getConnectInfo();
            if (connectAp == null || connectAp.getDetailedState() == null) {
                return;
            }
        }
        final NetworkInfo.State state = WifiUtils.toNetworkState(connectAp.getDetailedState());
        final WifiConstants.ResultCode resultCode = connectAp.getApCheckResult();

        // connectHotspot takes an AccessPointItem, so one is obtained, reset and filled from
        // connectAp before any reconnect.
        final AccessPointItem item = AccessPointItem.obtain();
        item.reset();
        item.loadDetail(connectAp);

        if (state == NetworkInfo.State.CONNECTING) {
            // Still connecting: nothing to do yet
        } else if (state == NetworkInfo.State.CONNECTED) {
            switch (resultCode) {
                case FAIL:
                    wifiService.refreshWifi();
                    connectHotspot(item);
                    break;
                case SUCCESS:
                    if (connectAp.isShareAvailable()) {
                        showConnectedDialog(connectAp);
                    } else {
                        sendDiscoveryBroadcast();
                    }
                    break;
                case TIMEOUT:
                    wifiService.refreshWifi();
                    connectHotspot(item);
                    break;
                case LOGIN:
                    LogUtil.logDebug("Login");
                    openWebLogin();
                    break;
                default:
                    break;
            }
        }
    }

    private void bindToggleViews() {
        wifiClosedLayout = (RelativeLayout) rootView.findViewById(R.id.pe);
        toggleButton = (Button) rootView.findViewById(R.id.pf);
        toggleButton.setOnClickListener(this);
    }

    /**
     * These header views are written by updateHeaderView and setWifiClosedView.
     */
    private void bindHeaderViews() {
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.rf);
        titleText = (TextView) rootView.findViewById(R.id.rk);
        subtitleText = (TextView) rootView.findViewById(R.id.rm);
        statusIcon = (ImageView) rootView.findViewById(R.id.ri);
        headerIcon = (ImageView) rootView.findViewById(R.id.rj);
        arrowButton = (ImageView) rootView.findViewById(R.id.rh);
    }

    /**
     * Must run after wifiService is assigned and before createView, because wifiEnabled chooses
     * the first panel. Strings and drawables are loaded once here and reused for each header
     * redraw.
     */
    private void loadResources() {
        wifiEnabled = wifiService.isWifiEnabled();

        connectedText = appContext.getString(R.string.ig);
        connectingText = appContext.getString(R.string.ih);
        unknownStatusText = appContext.getString(R.string.ew);
        shareText = appContext.getString(R.string.fp);
        failText = appContext.getString(R.string.et);
        loginText = appContext.getString(R.string.eu);
        timeoutText = appContext.getString(R.string.ev);

        loginIcon = appContext.getResources().getDrawable(R.drawable.o5);
        failIcon = appContext.getResources().getDrawable(R.drawable.iy);
        secureSuccessIcon = appContext.getResources().getDrawable(R.drawable.iv);
        noWifiIcon = appContext.getResources().getDrawable(R.drawable.iu);
        successIcon = appContext.getResources().getDrawable(R.drawable.oj);
        closedWifiIcon = appContext.getResources().getDrawable(R.drawable.ix);
        connectingIcon = appContext.getResources().getDrawable(R.drawable.ip);
        scanIcon = appContext.getResources().getDrawable(R.drawable.is);
        warningIcon = appContext.getResources().getDrawable(R.drawable.iw);

        connectedHeaderIcon = appContext.getResources().getDrawable(R.drawable.nf);
    }

    /**
     * Stops both radar scan animations. It is called when the list replaces the radar.
     */
    private void startWaveAnimations() {
        randomIconView.stopScanAnimation();
        waveView.stopScanAnimation();

    }

    /**
     * Triggered by ModeEvent. Only the two stable states change panels: ENABLED calls
     * setWifiClosedView(false), which brings back the radar, and DISABLED shows the closed panel.
     * The transitional states only set whether the toggle is clickable, and other values are
     * ignored.
     */
    private void updateToggleState() {

        switch (wifiService.getWifiState()) {
            case WifiManager.WIFI_STATE_ENABLED:
                toggleButton.setClickable(false);
                setWifiClosedView(false);
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                toggleButton.setClickable(false);
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                toggleButton.setClickable(true);
                setWifiClosedView(true);

                break;
            case WifiManager.WIFI_STATE_DISABLING:
                toggleButton.setClickable(true);
                break;
        }
    }

    /**
     * Opens WebLoginActivity with a title extra and a fixed url extra.
     */
    private void openWebLogin() {
        Intent intent = new Intent(getContext(), WebLoginActivity.class);
        intent.putExtra("title", appContext.getResources().getString(R.string.i2));
        intent.putExtra("url", "http://www.apple.com/");
        startActivity(intent);
    }

    /**
     * Stores the current time under last_find_wifi_time, then asks the service to download
     * passwords for the scanned APs. A false result ends the fab animation and the spinner at
     * once. Otherwise passwordCallback ends them later.
     */
    private void refreshWifiList() {
        LogUtil.logDebug("findFreeWifi");
        Prefs.setLongPref("last_find_wifi_time", System.currentTimeMillis());
        boolean result = wifiService.downloadPasswordForScanAp();
        if (!result) {
            findFab.stopAnimation();
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Sends an app-context broadcast that carries only the action name. Whatever receiver is
     * registered for that action handles the page change.
     */
    private void sendDiscoveryBroadcast() {
        Intent intent = new Intent();
        intent.setAction("goto.discovery.page");
        AppContext.getAppContext().sendBroadcast(intent);
    }

    private void checkNetworkAndUpdate() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // The update check only runs with an active connection. Without one, offerUsageAccess is
        // called directly, so it is reached on both paths.
        if (networkInfo != null && networkInfo.isConnected()) {
            updateTask = new UpdateTask();
            updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            offerUsageAccess();
        }
    }

    /**
     * Opens the store listing for this app's own package through a market URI.
     */
    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + getActivity().getPackageName()));
        startActivity(intent);
    }

    private void offerUsageAccess() {
        // The usage-access watcher gets this listener and is started only when the usage-stats
        // dialog is due. onDestroy and onUsageAccessGranted remove the listener and stop it.
        if (UsageStatsDialog.shouldShow(getActivity())) {
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).addListener(this);
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).start();
            // The watcher is started before the dialog appears, so a grant made while the dialog
            // is up reaches onUsageAccessGranted.
            UsageStatsDialog usageStatsDialog = new UsageStatsDialog(getActivity());
            usageStatsDialog.show();
        }
    }

    /**
     * Pulses the loading layout's vertical scale 1 to 1.2 and back to 1 every 1400 ms, linearly
     * and without end, then starts the radar. It does nothing before the view exists.
     */
    private void startLoadingAnimation() {
        if (loadingLayout != null) {
            scaleAnimator = ValueAnimator.ofFloat(1.f, 1.2f, 1.f);
            scaleAnimator.setInterpolator(new LinearInterpolator());
            scaleAnimator.setDuration(1400);
            scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    final float scale = (float) animation.getAnimatedValue();
                    loadingLayout.setScaleY(scale);
                }
            });
            scaleAnimator.start();

            startRadarAnimation();
        }

    }

    /**
     * Builds a fresh RadarDrawable on each run. The 600 ms fade drives scale, alpha range and
     * progress from one value. For example, at value 0.5 the scale is 0.25 and the alpha upper
     * bound is 0.4, and at 1 they reach 0.5 and 0.8.
     */
    private void startRadarAnimation() {
        radarDrawable = new RadarDrawable(getContext(), radarImage);
        radarDrawable.setColor(Color.WHITE);
        radarDrawable.setColors(new int[]{radarColors[0]});
        radarDrawable.setStartAngle(0);
        radarDrawable.setAlpha(255);
        radarImage.setImageDrawable(radarDrawable);

        if (alphaAnimator == null) {
            alphaAnimator = ValueAnimator.ofFloat(0.f, 1.f);
            alphaAnimator.setDuration(600);
            alphaAnimator.setInterpolator(new DecelerateInterpolator());
            // The listeners read the radarDrawable field, not a local, so a reused animator drives
            // whichever drawable the last call created.
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (float) animator.getAnimatedValue();
                    radarDrawable.setScale(0.5f * value);
                    radarDrawable.setAlphaRange(0, 0.8f * value);
                    radarDrawable.setProgress(value);
                }
            });
            alphaAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    radarDrawable.setColors(new int[]{radarColors[1]});
                }
            });

        }
        alphaAnimator.start();
        radarDrawable.start();
    }

    /**
     * Can run from the load broadcast, from the timeout and from onDestroyView, so each part is
     * null-checked. Animators are cleared only while running, so a finished alphaAnimator is kept
     * for reuse.
     */
    private void stopLoadingAnimation() {
        if (scaleAnimator != null && scaleAnimator.isRunning()) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }

        if (loadingLayout != null && scanLayout != null) {
            loadingLayout.setVisibility(View.GONE);
            scanLayout.setVisibility(View.GONE);
        }

        // Cancelling the alpha animator fires onAnimationEnd, whose listener calls radarDrawable.
        // That is why this step comes before radarDrawable is cleared below.
        if (alphaAnimator != null && alphaAnimator.isRunning()) {
            alphaAnimator.cancel();
            alphaAnimator = null;

        }

        if (radarDrawable != null && radarDrawable.isRunning()) {
            radarDrawable.stop();
            radarDrawable = null;
        }
    }

    /**
     * Listens for the package-scoped interstitial-loaded action. From API 26 the flags overload is
     * used with RECEIVER_NOT_EXPORTED. A failed registration is only printed, and onDestroyView
     * catches the matching unregister failure.
     */
    private void registerLoadReceiver() {
        try {
            IntentFilter loadFilter = new IntentFilter();
            loadFilter.addAction(AppContext.getAppContext().getPackageName() + ".intersitial.load.success");
            loadFilter.setPriority(999);
            if (Build.VERSION.SDK_INT >= 26) {
                getActivity().registerReceiver(loadSuccessReceiver, loadFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                getActivity().registerReceiver(loadSuccessReceiver, loadFilter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Each call creates a new dialog fragment and replaces connectDialog, so
     * dismissConnectingDialog closes only the newest one. commitAllowingStateLoss lets the add go
     * through even after the activity has saved its state.
     */
    private void showConnectingDialog() {
        LogUtil.logDebugWithTag("csc", "showConnectDialogFragment");
        connectDialog = new ConnectProgressDialog();
        try {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.add(connectDialog, "autoconnectdialog");
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            LogUtil.logErrorWithTag("csc", e);
        }

    }

    /**
     * The reference is not cleared after dismissal, so a second call dismisses the same fragment
     * again inside the try.
     */
    private void dismissConnectingDialog() {
        if (connectDialog != null) {
            try {
                connectDialog.dismissAllowingStateLoss();
            } catch (Exception e) {
                LogUtil.logError("csc" + e);
            }
        }
    }


    /**
     * Requests the ad for the bottom-swipe loading screen. The listener only logs load and click.
     */
    void loadAd() {
        LogUtil.logDebug("load ad");

        AdManager.getInstance(AppContext.getAppContext()).loadAd(AppContext.getAppContext(),
                createAdConfig(), new AdListener<Ad>() {
                    @Override
                    public void onLoaded(Ad ad) {
                        LogUtil.logDebug("init onLoaded");
                    }

                    @Override
                    public void onClicked(Ad ad) {
                        LogUtil.logDebug("init onClicked");
                    }
                });
    }

    /**
     * Builds an enabled config for the pull_bottom placement.
     */
    AdManager.AdConfig createAdConfig() {
        return new AdManager.AdConfig.AdConfigBuilder(AppContext.getAppContext(), "pull_bottom").setEnabled(true).build();
    }

    /**
     * The usage-access watcher is stopped before the other activity opens. Any failure while
     * stopping is logged and the activity still starts.
     */
    @Override
    public void onUsageAccessGranted(int code) {
        try {
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).removeListener(this);
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).stop();
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }

        startActivity(new Intent(AppContext.getAppContext(), VpMainActivity.class));
    }

    /**
     * Drops this fragment from the status checker until onSpeedTest or onStart adds it again. A
     * null AP skips the item update, and the header then draws the not-connected form.
     */
    @Override
    public void onConnectError(ConnectAccessPoint currentAp, int error) {
        connectionObserver.removeListener(this);

        setWifiListView(true);
        if(currentAp != null){
            dataHolder.updateItem(currentAp);
        }
        listAdapter.notifyDataSetChanged();
        updateHeaderView(currentAp, false);
        ActivityTracker.trackEvent(getContext(), "CONNECT_WIFI_FAILED");
    }

    @Override
    public void onInfoChanged(String key, String value) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pf:
                LogUtil.logDebug("onclick");
                // The toggle stops accepting clicks only when the enable request succeeds.
                // updateToggleState makes it clickable again when Wi-Fi reports disabled or
                // disabling.
                if (wifiService.setWifiEnabled(true)) {
                    ActivityTracker.trackEvent(getContext(), "CLOSE_WIFI_SWITCH");
                    toggleButton.setClickable(false);
                }
                ActivityTracker.trackEvent(getContext(), "OPEN_WIFI_SWITCH");
                break;
			case R.id.re:
                startActivity(new Intent(getActivity(),MapActivity.class));
                break;
        }

    }

    @Override
    public void onSpeedTest(final ConnectAccessPoint connectAp, String msg, long timestamp) {
        // Re-subscribes to the status checker, which the other connection callbacks unsubscribe
        // from.
        connectionObserver.addListener(this);

        LogUtil.logDebug("onWifiConnected listfragment");

        // When the stored share BSSID matches this connection, the pref is cleared, so the success
        // snackbar and tag 1 apply once per share.
        if (Prefs.getStringPref("Wifi_Share_Bssid", "").equals(connectAp.getBssid())) {
            ActivityTracker.trackEvent(getContext(), "SHARE_SUCCESS");
            Prefs.setStringPref("Wifi_Share_Bssid", "");

            showSnackbar(appContext.getString(R.string.h5));
            connectAp.setApTag(1);
        }

        // The list replaces the radar only when the service has cached scan results. The item and
        // header update in both cases, followed by a fresh scan.
        if (!wifiService.isCacheEmpty()) {
            LogUtil.logDebug("set visible");
            setWifiListView(true);
        }
        dataHolder.updateItem(connectAp);
        listAdapter.notifyDataSetChanged();
        updateHeaderView(connectAp, false);

        wifiService.startScan();
    }

    /**
     * Handled like any other AP update.
     */
    @Override
    public void onDisconnected(ConnectAccessPoint apInfo) {
        onApUpdated(apInfo);
    }

    @Override
    public void onApUpdated(ConnectAccessPoint apInfo) {
        dataHolder.updateItem(apInfo);
        listAdapter.notifyDataSetChanged();
        updateHeaderView(apInfo, false);
    }

    @Override
    public void onConnected(final ConnectAccessPoint connectAp) {
        LogUtil.logDebugWithTag("csc", "list onWifiDisconnected");

        connectionObserver.removeListener(this);
        ActivityTracker.trackEvent(getContext(), "WIFI_DISCONNECTED");

        dataHolder.updateItem(connectAp);
        listAdapter.notifyDataSetChanged();
        updateHeaderView(null, false);

    }

    @Override
    public void onConnecting(ConnectAccessPoint currentAp) {
        connectionObserver.removeListener(this);

        dataHolder.updateItem(currentAp);
        listAdapter.notifyDataSetChanged();
        updateHeaderView(currentAp, true);
    }

    @Override
    public void onStateChanged(ConnectAccessPoint apInfo) {
        connectionObserver.removeListener(this);

        dataHolder.updateItem(apInfo);
        listAdapter.notifyDataSetChanged();
        updateHeaderView(apInfo, false);

        showHotspotDialog(apInfo);
    }

    @Override
    public void onTestResult(ConnectAccessPoint apInfo, String msg, long timeStamp) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = AppContext.getAppContext();

        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

        wifiListCallback = new WifiListCallback();
        wifiService = WifiSdk.getConnectManager();

        connectionObserver = new ApStatusChecker(getContext());
        checkNetworkAndUpdate();
        loadResources();

        registerLoadReceiver();

        // The same location-settings prompt as a pull to refresh, shown once at creation.
        if (!UsageStatsDialog.shouldShow(getActivity()) && !locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
            final LocationSettingsDialog dialog = new LocationSettingsDialog(getActivity(), getResources().getString(R.string.fe));
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return createView();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        try {
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).removeListener(this);
            UsageAccessWatcher.getInstance(AppContext.getAppContext()).stop();
        } catch (Exception e) {
            LogUtil.logDebug(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            getActivity().unregisterReceiver(loadSuccessReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        stopLoadingAnimation();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Receives ModeEvent while registered between onStart and onStop, and re-reads the Wi-Fi state
     * each time.
     */
    @Subscribe
    public void onEventMainThread(Events.ModeEvent modeEvent) {
        updateToggleState();
    }

    @Override
    public void onPause() {
        LogUtil.logDebug("onPause");
        super.onPause();

        wifiService.setScanEnabled(false);

        ActivityTracker.pageEnd("ENTER_WIFI_FRAGMENT");

        if (updateTask != null) {
            updateTask.cancel(true);
        }
    }

    /**
     * Registered as the scan listener in onStart and removed in onStop.
     */
    class WifiListCallback implements ApListListener {

        private WifiListCallback() {
        }

        @Override
        public void onApListReady(List<AccessPoint> apList, ConnectAccessPoint currentAp) {
            hotspotList = apList;
            // Results are only shown while the service reports Wi-Fi on. The list is still stored
            // in hotspotList either way.
            if (wifiService.isWifiEnabled()) {
                LogUtil.logDebugWithTag("csc", currentAp.getApTag());
                dataHolder.buildItems(apList, currentAp);
                listAdapter.notifyDataSetChanged();
                setWifiListView(true);
                hotspotCount = apList.size();
                updateHeaderView(currentAp, false);
                if (!passwordChecked) {
                    refreshWifiList();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logDebug("csc, granted");
                }
                return;
            }

        }
    }

    @Override
    public void onResume() {
        LogUtil.logDebug("onResume");

        super.onResume();

        LogUtil.logDebug("onResume get access point");
        wifiService.notifyCachedList();
        wifiService.setScanEnabled(true);

        if (wifiService.getConnectInfo().getApCheckResult() != WifiConstants.ResultCode.SUCCESS) {
            LogUtil.logDebug("checkWifiHttpResult");
            wifiService.checkWifiHttpResult();
        }

        if (!wifiService.isWifiEnabled()) {
            setWifiClosedView(true);
        }

        ActivityTracker.pageStart("ENTER_WIFI_FRAGMENT");
    }

    @Override
    public void onStart() {
        LogUtil.logDebug("onStart");

        super.onStart();
        wifiService.addScanListener(wifiListCallback);
        wifiService.startScan();
        wifiService.addPasswordListener(passwordCallback);
        wifiService.addConnectListener(this);
        connectionObserver.addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        LogUtil.logDebug("onStop");
        super.onStop();
        wifiService.removeScanListener(wifiListCallback);
        wifiService.stopScan();
        wifiService.removePasswordListener(passwordCallback);
        wifiService.removeConnectListener(this);
        connectionObserver.removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Fetches the latest version info on the thread pool. Its result decides between
     * checkVersionAndUpdate and offerUsageAccess.
     */
    class UpdateTask extends AsyncTask {
        private VersionBean versionBean;

        private UpdateTask() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            LogUtil.logDebugWithTag("UpdataTask", "doInBackground");
            LogUtil.logDebugWithTag("UpdataTask", "Gson");
            String urlstr = "http://updates.example/apps/update?chl=GP&pack=com.obnelio.wifi";
            String response = HttpClient.getInstance().get(urlstr);//网络请求数据版本信息
            Gson gson = new Gson();
            try {
                versionBean = gson.fromJson(response, VersionBean.class);
            } catch (Exception e) {

            }

            return versionBean;
        }

        @Override
        protected void onPostExecute(Object bean) {
            super.onPostExecute(bean);

            LogUtil.logDebugWithTag("UpdataTask", "onPostExecute");
            // Only ret == 200 is accepted. msg carries the latest version code that is compared
            // with the installed one; any other answer goes straight to offerUsageAccess.
            if (versionBean != null && versionBean.ret == 200) {

                LogUtil.logDebugWithTag("UpdataTask", "bean:" + versionBean.toString());
                try {
                    // If the package lookup throws, the trace is printed and neither the update
                    // dialog nor offerUsageAccess runs.
                    checkVersionAndUpdate(versionBean.msg);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                offerUsageAccess();
            }
        }

        // Cancelled by onPause; offerUsageAccess still runs unless the fragment is gone.
        @Override
        protected void onCancelled() {
            if (isAdded()) {
                offerUsageAccess();
            }
        }
    }

}
