/*
 * Shows a Wi-Fi header (status icon, SSID title, state subtitle) over a news feed view, and times
 * how long the first pager page stays visible. wifiService's connect callbacks and the scan
 * listener feed updateHeader, which maps an access point's network state and check result to texts
 * and icons. onResume sets the header from the raw Wi-Fi state through updateStatusText. Listeners
 * are added in onStart and onResume and all removed in onStop. startTime, hidden and visibleToUser
 * are shared by onResume, onPause, the page listener and the feed callbacks to decide when timing
 * starts and when a duration in whole seconds goes to EventReporter.
 */
package com.zennora;

import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.activity.VpMainActivity;

import java.util.List;

public class WifiStatusFragment extends BaseFragment implements View.OnClickListener,
        NewsFeed.LoadListener, NewsFeed.ClickListener,
        ConnectStateListener {
    /**
     * True once page 0 is left or the feed view is clicked. While it is true, neither onPause nor
     * the page listener sends a duration.
     */
    private boolean hidden;
    private ImageView statusIcon, refreshButton;
    private RelativeLayout connectedContainer;
    private RelativeLayout disconnectedContainer;
    private RelativeLayout loadErrorContainer, scanContainer;
    private WifiListListener listener;
    private TextView titleText, subtitleText;
    private View wifiView;
    private View rootView;
    /**
     * Milliseconds since the epoch when timing of page 0 began. A value of 0 means no timing is
     * running, as at start and after onLoadError.
     */
    private long startTime;
    private int listSize;
    private VpMainActivity mainActivity;
    private WifiConnectManager wifiService;

    /**
     * Gates the start of the timer. onCreate and onViewLoaded set it, and onLoadError clears it.
     */
    private boolean visibleToUser;
    private boolean loaded = false;

    /**
     * ENABLED is the state shown as connected. DISABLING and DISABLED share the closed text and
     * leave the icon as it was, and any other value changes nothing. ENABLING and ENABLED call
     * getSsid on getConnectInfo(), which must be non-null then.
     */
    private void updateStatusText(int wifiState) {
        switch (wifiState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
                titleText.setText("WiFi is close");
                subtitleText.setText("Please open WiFi");
                return;
            case WifiManager.WIFI_STATE_ENABLING:
                titleText.setText("" + wifiService.getConnectInfo().getSsid());
                subtitleText.setText("WiFi is connecting");
                statusIcon.setImageResource(R.drawable.k8);
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                statusIcon.setImageResource(R.drawable.nf);
                titleText.setText(wifiService.getConnectInfo().getSsid());
                subtitleText.setText("Connected");
                return;
            default:
                return;
        }
    }

    /**
     * The early return needs only one of these: a null access point, both SSID and BSSID empty, no
     * detailed state, or a DISCONNECTED mapping, because && binds tighter than ||. That path sets
     * only the icon and leaves both texts as they were.
     */
    private void updateHeader(ConnectAccessPoint accessPoint, boolean initial) {
        LogUtil.logDebugWithTag("csc", "updateHeaderView");
        if (accessPoint == null || TextUtils.isEmpty(accessPoint.getSsid()) && TextUtils.isEmpty(accessPoint.getBssid())
                || accessPoint.getDetailedState() == null
                || WifiUtils.toNetworkState(accessPoint.getDetailedState()) == NetworkInfo.State.DISCONNECTED) {
            LogUtil.logDebugWithTag("csc", "null");
            this.statusIcon.setImageResource(R.drawable.k8);
            return;
        }

        this.titleText.setMaxLines(1);
        this.titleText.setText(accessPoint.getSsid());
        NetworkInfo.State state = WifiUtils.toNetworkState(accessPoint.getDetailedState());
        // States other than CONNECTING and CONNECTED only update the title.
        if (state != null) {
            if (state.equals(NetworkInfo.State.CONNECTING)) {
                this.subtitleText.setText(this.getResources().getString(R.string.ih));
                this.statusIcon.setImageResource(R.drawable.k8);
            }

            if (state.equals(NetworkInfo.State.CONNECTED)) {
                // The default id subtitle stays for any check result the switch does not list.
                // Only SUCCESS sets the nf icon. A null check result makes this switch throw.
                String subtitle = this.getResources().getString(R.string.id);
                switch (accessPoint.getApCheckResult()) {
                    case UNKNOWN: {
                        // For example, ig and ew are joined with one space between them.
                        String connectedText = this.getResources().getString(R.string.ig);
                        String suffixText = this.getResources().getString(R.string.ew);
                        subtitle = connectedText.concat(" ").concat(suffixText);
                        this.statusIcon.setImageResource(R.drawable.k8);
                        break;
                    }
                    case SUCCESS:
                        subtitle = this.getResources().getString(R.string.ig);
                        this.statusIcon.setImageResource(R.drawable.nf);
                        break;
                    case FAIL:
                        subtitle = this.getResources().getString(R.string.et);
                        this.statusIcon.setImageResource(R.drawable.k8);
                        break;
                    case LOGIN:
                        subtitle = this.getResources().getString(R.string.eu);
                        this.statusIcon.setImageResource(R.drawable.k8);
                        break;
                    case TIMEOUT:
                        subtitle = this.getResources().getString(R.string.ev);
                        this.statusIcon.setImageResource(R.drawable.k8);
                }

                this.subtitleText.setText(subtitle);
            }

        }
    }

    /**
     * Only inflates the layout and keeps it; the child views are looked up in onViewCreated.
     */
    private View createRootView() {
        this.rootView = View.inflate(this.getActivity(), R.layout.cu, null);
        return rootView;
    }


    /**
     * Each call builds a new feed view with this fragment as both load and click listener,
     * replaces whatever connectedContainer held, and shows that container.
     */
    private void attachWifiView() {
        this.loadErrorContainer.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("key", "");
        this.wifiView = NewsFeed.getInstance().buildView(this, this, null);
        this.connectedContainer.removeAllViews();
        this.connectedContainer.addView(this.wifiView);
        this.connectedContainer.setVisibility(View.VISIBLE);
        this.disconnectedContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onConnecting(ConnectAccessPoint accessPoint) {
        // The icon and title are set first so they stay when updateHeader returns early. A valid
        // access point then replaces the title with its own SSID.
        this.statusIcon.setImageResource(R.drawable.k8);
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        this.updateHeader(accessPoint, true);
    }

    @Override
    public void onConnectError(ConnectAccessPoint accessPoint, int error) {
        // Unlike onConnecting, this also shows the feed container and hides the other two.
        this.statusIcon.setImageResource(R.drawable.k8);
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        this.connectedContainer.setVisibility(View.VISIBLE);
        this.disconnectedContainer.setVisibility(View.GONE);
        this.loadErrorContainer.setVisibility(View.GONE);
        this.updateHeader(accessPoint, false);
    }

    @Override
    public void onSpeedTest(ConnectAccessPoint accessPoint, String info, long time) {
        LogUtil.logDebugWithTag("wwq", "onWifiConnected...");
        // Shows the feed container and rebuilds the feed view through attachWifiView, which sets
        // the same visibilities again.
        this.connectedContainer.setVisibility(View.VISIBLE);
        this.disconnectedContainer.setVisibility(View.GONE);
        this.loadErrorContainer.setVisibility(View.GONE);
        this.attachWifiView();
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        this.updateHeader(accessPoint, false);
    }

    @Override
    public void onDisconnected(ConnectAccessPoint accessPoint) {
        LogUtil.logDebugWithTag("wwq", "onWifiConnectedNotCheck...");
        // The feed view is rebuilt in connectedContainer, and that container is then hidden below.
        this.attachWifiView();
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        this.connectedContainer.setVisibility(View.GONE);
        this.disconnectedContainer.setVisibility(View.VISIBLE);
        this.loadErrorContainer.setVisibility(View.GONE);
        this.updateHeader(accessPoint, false);
    }

    @Override
    public void onTestResult(ConnectAccessPoint accessPoint, String info, long time) {
        this.statusIcon.setImageResource(R.drawable.k8);
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        // Uses the same subtitle string as the TIMEOUT check result in updateHeader.
        this.subtitleText.setText(this.getResources().getString(R.string.ev));
    }

    @Override
    public void onLoadError() {
        // A zero startTime stops onPause and the page listener from reporting. A false
        // visibleToUser keeps onResume and page selection from restarting the timer until
        // onViewLoaded runs.
        this.startTime = 0L;
        this.visibleToUser = false;
        this.wifiService.getConnectInfo();
        // The error container appears only while a network is connected.
        if (CommonUtils.isNetworkConnected(AppContext.getAppContext())) {
            this.loadErrorContainer.setVisibility(View.VISIBLE);
        }

        Log.d("wwq", "onLoadError...");
    }

    @Override
    public void onConnected(ConnectAccessPoint accessPoint) {
        // Shows the disconnected container. updateHeader(null, ...) takes its early return, so
        // only the icon changes and the title and subtitle keep their text.
        this.statusIcon.setImageResource(R.drawable.k8);
        this.connectedContainer.setVisibility(View.GONE);
        this.disconnectedContainer.setVisibility(View.VISIBLE);
        this.loadErrorContainer.setVisibility(View.GONE);
        this.updateHeader(null, false);
    }

    @Override
    public void onStateChanged(ConnectAccessPoint accessPoint) {
        this.statusIcon.setImageResource(R.drawable.k8);
        this.titleText.setText(this.wifiService.getConnectInfo().getSsid());
        this.updateHeader(accessPoint, false);
    }

    @Override
    public void onViewClicked() {
        // Marks the page hidden so the next onPause sends no duration.
        this.hidden = true;
    }

    @Override
    public void onViewLoaded() {
        this.visibleToUser = true;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        visibleToUser = true;
        this.wifiService = WifiSdk.getConnectManager();
        this.listener = new WifiListListener();
        // The host must be a VpMainActivity, since its viewPager and page listeners are used
        // later.
        this.mainActivity = (VpMainActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       return createRootView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NewsFeed.getInstance().destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.logDebugWithTag("wwq", "fre onPause  " + this.hidden);
        // Reports how long the first page was shown, in seconds
        if (!this.hidden && this.startTime != 0L) {
            LogUtil.logDebugWithTag("wwq", "send evnet");
            // Integer division drops the remainder: with startTime 10000 and now 75500, 65 is
            // reported.
            long seconds = (System.currentTimeMillis() - this.startTime) / 1000L;
            EventReporter.reportDuration(seconds);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.logDebugWithTag("wwq", "onResume...");
        NewsFeed.getInstance().resume();
        // Coming back clears hidden. The timer restarts only if page 0 is current and
        // visibleToUser is still true.
        this.hidden = false;
        if (mainActivity.viewPager.getCurrentItem() == 0 && visibleToUser) {
            this.startTime = System.currentTimeMillis();
            LogUtil.logDebugWithTag("wwq", "startTime: " + this.startTime);
        }

        LogUtil.logDebugWithTag("wwq", "onResume");
        // This connect listener is removed in onStop, not in onPause.
        this.wifiService.addConnectListener(this);
        this.updateStatusText(this.wifiService.getWifiState());
        // Only ENABLED shows the connected container.
        if (this.wifiService.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            this.connectedContainer.setVisibility(View.VISIBLE);
            this.disconnectedContainer.setVisibility(View.GONE);
        } else {
            this.connectedContainer.setVisibility(View.GONE);
            this.disconnectedContainer.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with removeScanListener in onStop.
        this.wifiService.addScanListener(this.listener);
        LogUtil.logDebugWithTag("wwq", "onStart...");
    }

    @Override
    public void onStop() {
        LogUtil.logDebug("onStop");
        super.onStop();
        // Both listeners are removed and scanning stops, so no header updates arrive while the
        // fragment is stopped.
        wifiService.removeScanListener(this.listener);
        wifiService.stopScan();
        wifiService.removeConnectListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        Log.d("wwq", "onViewCreated");

        // Views are found here, after onCreateView and before onStart and onResume, which use
        // them.
        this.disconnectedContainer = (RelativeLayout)view.findViewById(R.id.pe);
        this.connectedContainer = (RelativeLayout)view.findViewById(R.id.pd);
        this.loadErrorContainer = (RelativeLayout)view.findViewById(R.id.p7);
        this.statusIcon = (ImageView)view.findViewById(R.id.pc);
        this.refreshButton = (ImageView)view.findViewById(R.id.pg);
        this.scanContainer = (RelativeLayout)view.findViewById(R.id.p9);
        this.titleText = (TextView)view.findViewById(R.id.pa);
        this.subtitleText = (TextView)view.findViewById(R.id.pb);

        new Bundle().putString("key", "");
        // Places the first feed view. The refresh button and later callbacks replace it through
        // attachWifiView.
        wifiView = NewsFeed.getInstance().buildView(this, this, null);
        connectedContainer.removeAllViews();
        connectedContainer.addView(wifiView);

        // Entering page 0 clears hidden and may restart the timer. Leaving it reports once,
        // because hidden then stays true while moving between other pages: going from 0 to 1
        // reports, and going from 1 to 2 does not.
        mainActivity.addPageListener(new VpMainActivity.PageSelectListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    WifiStatusFragment.this.hidden = false;
                    if (WifiStatusFragment.this.mainActivity.viewPager.getCurrentItem() == 0 && WifiStatusFragment.this.visibleToUser) {
                        WifiStatusFragment.this.startTime = System.currentTimeMillis();
                        LogUtil.logDebugWithTag("wwq", "startTime: " + WifiStatusFragment.this.startTime);
                    }

                    LogUtil.logDebugWithTag("wwq", "currentItemer");
                } else if (!WifiStatusFragment.this.hidden) {
                    LogUtil.logDebugWithTag("wwq", "other item");
                    WifiStatusFragment.this.hidden = true;
                    // A startTime of 0, as after onLoadError, means nothing is reported.
                    if (WifiStatusFragment.this.startTime != 0L) {
                        LogUtil.logDebugWithTag("wwq", "send evnet");
                        long seconds = (System.currentTimeMillis() - WifiStatusFragment.this.startTime) / 1000L;
                        EventReporter.reportDuration(seconds);
                    }
                }

            }
        });
        this.refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attachWifiView();
            }
        });

    }

    /**
     * Receives the scan results registered for in onStart, stores the scan count in listSize and
     * forwards the current access point to updateHeader.
     */
    class WifiListListener implements ApListListener {
        private WifiListListener() {
        }

        @Override
        public void onApListReady(List<AccessPoint> scanList, ConnectAccessPoint accessPoint) {
            // Updates apply only while Wi-Fi is on. accessPoint must be non-null here
            // because getRssi and toString are called on it before updateHeader's null check.
            if (WifiStatusFragment.this.wifiService.isWifiEnabled()) {
                LogUtil.logDebugWithTag("csc", accessPoint.getRssi());
                LogUtil.logDebugWithTag("wwq", "wifiListenter: " + accessPoint.toString());
                WifiStatusFragment.this.listSize = scanList.size();
                WifiStatusFragment.this.updateHeader(accessPoint, false);
            }
        }
    }
}
