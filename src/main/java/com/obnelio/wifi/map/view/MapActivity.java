/*
 * Shows Wi-Fi access points as clustered markers on a Google map and shows a bottom detail panel
 * for the tapped point. onCreate builds the views and asks for the map asynchronously. onMapReady
 * then wires a MarkerClusterManager whose camera callback feeds a debounced reload check. Moving
 * the camera to a location ends in dataHelper.loadAccessPoints, whose answer comes back through
 * onDataPrepared and the handler into refreshMarkers and updateListBeans. Tapping an item fills
 * the panel from selectedPoint, and collapsing the panel after an expand request opens the details
 * screen. Reloads are measured against the shared lastRequestPosition, and myLocation is read for
 * every distance shown.
 */
package com.obnelio.wifi.map.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.VisibleRegion;
import com.zennora.MarkerCluster;
import com.zennora.MarkerClusterManager;
import com.zennora.LocationHelper;
import com.zennora.LocationEnabledChecker;
import com.zennora.AppContext;
import com.zennora.LogUtil;
import com.zennora.BaseActivity;
import com.zennora.LocationSettingsDialog;
import com.obnelio.wifi.R;
import com.obnelio.wifi.map.bizhandler.MapBizHandler;
import com.obnelio.wifi.map.bizhandler.ResponsePlaceListener;
import com.obnelio.wifi.map.control.MapDataHelper;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.details.DetailsActivity;
import com.obnelio.wifi.map.details.DetailsListActivity;
import com.obnelio.wifi.map.details.ListBean;
import com.obnelio.wifi.map.details.Utils;
import com.obnelio.wifi.map.inter.IMapFragment;
import com.obnelio.wifi.map.model.MapAccessPoint;
import com.obnelio.wifi.map.model.MapClusterItem;
import com.obnelio.wifi.map.model.Results;

import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback,
        MarkerClusterManager.ClusterClickListener<MapClusterItem>,
        MarkerClusterManager.ClusterInfoWindowClickListener<MapClusterItem>,
        MarkerClusterManager.ItemClickListener<MapClusterItem>,
        MarkerClusterManager.ItemInfoWindowClickListener<MapClusterItem>, IMapFragment, SlideBottomPanel.onBlankClickListener, SlideBottomPanel.onHideEndListener, SlideBottomPanel.onViewDisplay, SlideBottomPanel.onViewHide {
    /**
     * Handler message codes: MSG_REFRESH carries a data result packed into arg1, arg2 and obj by
     * onDataPrepared, and MSG_ADJZOOM triggers one sparse-area zoom check.
     */
    private static final int MSG_REFRESH = 1;
    private static final int MSG_ADJZOOM = 3;

    /**
     * Zoom used whenever the camera is moved to a location; onCreate sets it to 16.
     */
    private float defaultZoom;
    /**
     * Floor for automatic zooming out and for reloads on camera moves. onCreate sets it to 12, so
     * zoomOutIfSparse never goes below 12 and handleCameraChange skips loading when zoom is under
     * 12.
     */
    private int minZoom;
    /**
     * Set when adjustZoomIfNeeded actually zoomed out. While it is true, each camera change tries
     * one more step out and clears it once no step is taken.
     */
    private boolean needZoomAdjust = false;
    /**
     * True until the first MSG_REFRESH with items arrives. That first refresh always requests a
     * zoom adjustment, whatever flag the load carried.
     */
    private boolean isFirstRefresh = true;
    /**
     * Rebuilt in place by updateListBeans with wifiType 1 items only. The same list instance is
     * handed to DetailsListActivity as the "list" extra.
     */
    private volatile List<ListBean> listBeans = new ArrayList<>();
    /**
     * Set by the expand click and read in onHideEnd so that only a deliberate expand opens the
     * details screen. onPause and onDestroy clear it.
     */
    private boolean detailsRequested = false;
    private ImageView statusImage;

    private GoogleMap googleMap;
    private ImageView listButton, searchButton, locationButton;
    private RelativeLayout backLayout;
    private LinearLayout mapLayout;

    // 聚合
    private MarkerClusterManager<MapClusterItem> clusterManager;

    // 渲染
    private WifiAccessPointRenderer renderer;

    // 获取数据的帮助类
    private MapDataHelper dataHelper;
    /**
     * Items currently given to the cluster manager. They come from MapClusterItem.obtain and are
     * recycled when refreshMarkers replaces them.
     */
    private volatile List<MapClusterItem> clusterItems;

    private Context appContext;
    private MyHandler handler;
    /**
     * Last known device location. It stays null until the first fix, and while it is null no
     * distance is shown.
     */
    private Location myLocation;
    private MapBizHandler bizHandler;
    /**
     * Point whose data the bottom panel shows. fetchPlaceName and onHideEnd both read it, and
     * fetchPlaceName compares it by reference to drop stale place results.
     */
    private MapAccessPoint selectedPoint;
    // view
    private SlideBottomPanel bottomPanel;
    private RelativeLayout expandLayout, callLayout, webLayout, navigateLayout;
    private TextView websiteView, phoneView, speedView,
            speedUnitView, nameView, distanceView, descriptionView, addressView;
    private ImageView signalBar1,
            signalBar2,
            signalBar3,
            signalBar4,
            signalBar5;
    private LocationManager locationManager;
    /**
     * Output of Utils.formatSpeed from the last updateSignalBars call. onClusterItemClick reads
     * index 0 as the speed text and index 1 as the unit text.
     */
    private String[] speedParts;

    // 存储每次上一次进行定位的点(或者地图停下后)
    private LatLng lastRequestPosition;
    // 用于onCameraChange优化
    private LatLng lastCameraTarget;

    /**
     * Listener registered on the map in onMapReady; it feeds myLocation from the map's own
     * location layer.
     */
    GoogleMap.OnMyLocationChangeListener myLocationListener = new GoogleMap.OnMyLocationChangeListener() {
        @Override
        public void onMyLocationChange(Location location) {
            // The check comes before the assignment so that only the very first fix moves the
            // camera and triggers a load. Later fixes only refresh myLocation.
            if (myLocation == null) {
                moveCameraToLocation(location);
            }
            myLocation = location;
        }
    };

    /**
     * Toggles the map's location layer from the lifecycle callbacks. The null check is needed
     * because onResume can run before getMapAsync has delivered the map.
     */
    private void setMyLocationLayer(boolean enabled) {
        if (googleMap != null) {
            googleMap.setMyLocationEnabled(enabled);
            if (enabled) googleMap.getMyLocation();
        }
    }

    /**
     * Counts access points inside the visible region and zooms out one level when fewer than
     * minWifiCount are visible. Returns whether it zoomed. Plain markers count once, and cluster
     * markers count each item of their cluster. Example with minZoom 12: at zoom 16 with 3 points
     * visible and a minimum of 5, the camera animates to 15 and it returns true. At zoom 13, 13 -
     * 1 = 12 is not above 12, so nothing happens.
     */
    private boolean zoomOutIfSparse(int minWifiCount) {
        boolean zoomedOut = false;
        // check Wifi point on map
        float currentZoom = googleMap.getCameraPosition().zoom;
        VisibleRegion vr = googleMap.getProjection().getVisibleRegion();
        LatLngBounds currentRegion = vr.latLngBounds;

        // Builds a fresh LatLngBounds from the visible region's corners for the isInBounds checks
        // below.
        LatLng southwest = new LatLng(currentRegion.southwest.latitude, currentRegion.southwest.longitude);
        LatLng northeast = new LatLng(currentRegion.northeast.latitude, currentRegion.northeast.longitude);
        LatLngBounds currentLatLngBounds = new LatLngBounds(southwest, northeast);

        int pointOnMapCount = 0;
        // 普通zoom不支持聚合，单个数据
        for (Marker marker : clusterManager.getMarkerCollection().getMarkers()) {
            if (isInBounds(marker.getPosition(), currentLatLngBounds)) {
                pointOnMapCount++;
            }
        }
        // 聚合zoom支持，因此可能需要从Marker中解析出多个mapAccessPoint数据
        for (Marker marker : clusterManager.getClusterMarkerCollection().getMarkers()) {
            // The renderer maps each cluster marker back to its cluster so that the items it
            // stands for can be counted one by one.
            for (MapClusterItem item : renderer.getCluster(marker).getItems()) {
                if (isInBounds(item.getPosition(), currentLatLngBounds)) {
                    pointOnMapCount++;
                }
            }
        }
        LogUtil.logDebugWithTag("map", "\u8fdb\u884c\u7f29\u653e\u64cd\u4f5c \u5f53\u524d ZOOM " + currentZoom + " \u53ef\u89c6wifi\u6570\u91cf " + pointOnMapCount);
        // Both conditions must hold: too few points visible, and the next level still above
        // minZoom. The zoom is only requested here; the animation finishes later and fires another
        // camera change.
        if (pointOnMapCount < minWifiCount && currentZoom - 1 > minZoom) {
            CameraUpdate cu = CameraUpdateFactory.zoomTo(currentZoom - 1);
            googleMap.animateCamera(cu);
            zoomedOut = true;
        }
        return zoomedOut;
    }

    /**
     * Callback from MapDataHelper. Each of the three outcomes is passed to the handler as one
     * MSG_REFRESH message and is never applied to the map directly. isAdjustZoom only decides, in
     * the handler, whether a snackbar or zoom adjustment follows.
     */
    @Override
    public void onDataPrepared(boolean isSuccess, boolean isAdjustZoom, List<MapAccessPoint> mapAccessPoints) {

        LogUtil.logDebugWithTag("map", "onDataPrepared" + isSuccess);

        // 失败不做任何操作
        if (!isSuccess) {
            // arg1 carries the outcome: 0 means items, 1 means failure, 2
            // means an empty result. arg2 carries the zoom-adjust flag. The handler performs the
            // UI work on the thread that created it in onCreate.
            Message msg = new Message();
            msg.what = MSG_REFRESH;
            msg.arg1 = 1;
            msg.arg2 = isAdjustZoom ? 1 : 0;
            handler.sendMessage(msg);
            LogUtil.logDebugWithTag("map", "onDataPrepared return");
            return;
        }
        // 没有得到数据也不做操作
        if (mapAccessPoints == null || mapAccessPoints.isEmpty()) {
            Message msg = new Message();
            msg.what = MSG_REFRESH;
            msg.arg1 = 2;
            msg.arg2 = isAdjustZoom ? 1 : 0;
            handler.sendMessage(msg);
            LogUtil.logDebugWithTag("map", "onDataPrepared return");
            return;
        }
        // Conversion to cluster items happens before posting, so the handler receives ready items
        // in msg.obj.
        List<MapClusterItem> items = toClusterItems(mapAccessPoints);
        Message msg = new Message();
        msg.what = MSG_REFRESH;
        msg.arg1 = 0;
        msg.arg2 = isAdjustZoom ? 1 : 0;
        msg.obj = items;
        handler.sendMessage(msg);
    }

    /**
     * Wraps each access point in a pooled MapClusterItem from obtain. These items are returned to
     * the pool by refreshMarkers on the next refresh. The output keeps the input order and size.
     */
    private List<MapClusterItem> toClusterItems(List<MapAccessPoint> mapAccessPoints) {
        List<MapClusterItem> items = new ArrayList<MapClusterItem>();
        for (MapAccessPoint mapAccessPoint : mapAccessPoints) {
            MapClusterItem item = MapClusterItem.obtain();
            item.setAccessPoint(mapAccessPoint);
            LogUtil.logDebugWithTag("mapdebug", "category: " + item.category + "  wifiType: " + item.wifiType + " speed: " + item.speed);
            items.add(item);
        }
        LogUtil.logDebugWithTag("map", "items size" + items.size());
        return items;
    }

    /**
     * Clears pending work on teardown and resets the detail-panel state.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and posted runnable of this handler,
        // including delayed refreshes, zoom checks and the debounced camera runnable, so none of
        // them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        detailsRequested = false;
        if (bottomPanel != null) {
            bottomPanel.setIsShow(true);
        }
        System.gc();
    }

    /**
     * Lights bars from the left by speed: 0 lights none, (0,50) one, [50,100) two, [100,500)
     * three, [500,1024) four, and 1024 and above all five. A negative speed matches no branch and
     * leaves the bars as they were.
     */
    private void updateSignalBars(double speed) {
        if (speed == 0) {
            signalBar1.setImageResource(R.drawable.n4);
            signalBar2.setImageResource(R.drawable.n4);
            signalBar3.setImageResource(R.drawable.n4);
            signalBar4.setImageResource(R.drawable.n4);
            signalBar5.setImageResource(R.drawable.n4);
        } else if (speed > 0 && speed < 50) {
            signalBar1.setImageResource(R.drawable.n6);
            signalBar2.setImageResource(R.drawable.n4);
            signalBar3.setImageResource(R.drawable.n4);
            signalBar4.setImageResource(R.drawable.n4);
            signalBar5.setImageResource(R.drawable.n4);
        } else if (speed >= 50 && speed < 100) {
            signalBar1.setImageResource(R.drawable.n6);
            signalBar2.setImageResource(R.drawable.n6);
            signalBar3.setImageResource(R.drawable.n4);
            signalBar4.setImageResource(R.drawable.n4);
            signalBar5.setImageResource(R.drawable.n4);
        } else if (speed >= 100 && speed < 500) {
            signalBar1.setImageResource(R.drawable.n6);
            signalBar2.setImageResource(R.drawable.n6);
            signalBar3.setImageResource(R.drawable.n6);
            signalBar4.setImageResource(R.drawable.n4);
            signalBar5.setImageResource(R.drawable.n4);
        } else if (speed >= 500 && speed < 1024) {
            signalBar1.setImageResource(R.drawable.n6);
            signalBar2.setImageResource(R.drawable.n6);
            signalBar3.setImageResource(R.drawable.n6);
            signalBar4.setImageResource(R.drawable.n6);
            signalBar5.setImageResource(R.drawable.n4);
        } else if (speed >= 1024) {
            signalBar1.setImageResource(R.drawable.n6);
            signalBar2.setImageResource(R.drawable.n6);
            signalBar3.setImageResource(R.drawable.n6);
            signalBar4.setImageResource(R.drawable.n6);
            signalBar5.setImageResource(R.drawable.n6);
        }
        // The speed text is formatted for every input, even one that matched no bar branch, so
        // speedParts always reflects the latest call.
        speedParts = Utils.formatSpeed(speed);
    }

    /**
     * Consumes every cluster tap by returning true. A cluster that MapUtils.isSparseCluster does
     * not report as sparse gets zoomed into.
     */
    @Override
    public boolean onClusterClick(MarkerCluster<MapClusterItem> clusterItemMarker) {
        LogUtil.logDebugWithTag("map", "onClusterClick");
        // Drops any custom info window adapter before the cluster is handled.
        googleMap.setInfoWindowAdapter(null);
        boolean sparse = MapUtils.isSparseCluster(clusterItemMarker);
        if (sparse) {
            if (myLocation != null) {
            }
        } else {
            // Zooms to the cluster centre about three levels deeper, rounded down. Example: at
            // zoom 14.6 the target is floor(17.6) = 17, animated over 300 ms.
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(clusterItemMarker.getPosition(),
                    (float) Math.floor(googleMap.getCameraPosition().zoom + 3));
            googleMap.animateCamera(cu, 300, null);
        }
        return true;
    }

    @Override
    public void onClusterInfoWindowClick(MarkerCluster<MapClusterItem> clusterItemMarker) {

    }

    /**
     * Replaces all clustered markers with items and may schedule a zoom check. An empty or null
     * list returns early and keeps the current markers and items.
     */
    private void refreshMarkers(List<MapClusterItem> items, boolean shouldAdjustZoom, boolean isFirstRefresh) {
        LogUtil.logDebugWithTag("map", "refreshGoogleMap size" + items.size() + "update parm isadjustzoom " + shouldAdjustZoom + " isfristrefresh " + isFirstRefresh);
        if (items == null || items.isEmpty()) {
            return;
        }
        // Old items go back to the MapClusterItem pool before the field is replaced, so the pool
        // gets them back once they are no longer referenced here.
        for (MapClusterItem clusterItem : clusterItems) {
            clusterItem.recycle();
        }
        clusterItems = items;
        if (null != clusterManager) {
            // Clearing, re-adding every item and then calling cluster() makes the map show exactly
            // the new set. Without cluster() the added items would not be re-clustered.
            clusterManager.clearItems();
            for (MapClusterItem item : items) {
                clusterManager.addItem(item);
            }

            clusterManager.cluster();
        }
        // The zoom check runs 300 ms later through the handler, not inline. It therefore counts
        // whatever markers the renderer has placed by then. isFirstRefresh is attached to the
        // message, but MSG_ADJZOOM handling only calls adjustZoomIfNeeded.
        if (shouldAdjustZoom) {
            Message msg = new Message();
            msg.what = MSG_ADJZOOM;
            msg.obj = isFirstRefresh;
            handler.sendMessageDelayed(msg, 300);
        }
    }

    /**
     * Shows a long snackbar on the content view, and does nothing when no content view is
     * available.
     */
    private void showSnackbar(String msg) {
        if (getContentView() != null) {
            Snackbar.make(getContentView(), msg, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Fills the bottom panel for a tapped item and always consumes the tap. The full access point
     * is looked up by ssid and bssid in dataHelper. When the lookup fails, only a log line is
     * written and the panel keeps its previous content.
     */
    @Override
    public boolean onClusterItemClick(MapClusterItem clusterItem) {
        LogUtil.logDebugWithTag("map", "onClusterItemClick");
        // The lookup result becomes selectedPoint and is written back into the clicked item, so
        // later reads of either see the same data.
        MapAccessPoint mapAccessPoint = dataHelper.findAccessPoint(clusterItem.ssid, clusterItem.bssid);
        LogUtil.logDebugWithTag("map", "mapAccessPoint is null " + (mapAccessPoint == null));
        if (mapAccessPoint != null) {
            selectedPoint = mapAccessPoint;
            clusterItem.setAccessPoint(mapAccessPoint);
            // set view
            if (myLocation != null) {
                String s = MapUtils.formatDistance(new LatLng(myLocation.getLatitude(),
                        myLocation.getLongitude()), mapAccessPoint.getLatLng());
                // Distance is only rewritten when a location is known. Otherwise the view keeps
                // the text from an earlier tap.
                distanceView.setText("" + s);
            }

            nameView.setText("" + mapAccessPoint.getName());

            // Must run before the speed text is set: it refreshes speedParts, which the else
            // branch below reads.
            updateSignalBars(mapAccessPoint.getSpeed());

            // 如果Speed不合法，不显示speed
            if (mapAccessPoint.getSpeed() == 0) {
                // A speed of exactly 0 shows "N/A" with the unit hidden. Any other speed shows
                // both formatted parts.
                LogUtil.logDebugWithTag("mapdebug", "speed: " + mapAccessPoint.getSpeed());
                speedView.setText("N/A");
                speedUnitView.setVisibility(View.GONE);
            } else {
                speedUnitView.setVisibility(View.VISIBLE);
                speedView.setText("" + speedParts[0]);
                speedUnitView.setText("" + speedParts[1]);
            }
            // descriptionView
            if (mapAccessPoint.getWifiType() == 1) {
                // For wifiType 1 the description is the spot name, the panel is told
                // setIsShow(false) and the status image is shown. Every other type shows the
                // address, setIsShow(true) and no status image.
                bottomPanel.setIsShow(false);
                statusImage.setVisibility(View.VISIBLE);
                descriptionView.setText(mapAccessPoint.getSpotName());
            } else {
                descriptionView.setText(mapAccessPoint.getAddress());
                bottomPanel.setIsShow(true);
                statusImage.setVisibility(View.GONE);
            }
            bottomPanel.setVisibility(View.VISIBLE);
            // With no stored address, the address view is filled later by fetchPlaceName from a
            // place lookup on selectedPoint. Until then it keeps its previous text.
            if (TextUtils.isEmpty(mapAccessPoint.getAddress())) {
                fetchPlaceName();
            } else {
                addressView.setText("" + mapAccessPoint.getAddress());
            }

            // phoneview
            if (!Utils.isValid(mapAccessPoint.getTelephone())) {
                // The literal "unknown" is also the marker the call click handler checks before
                // dialing.
                phoneView.setText("unknown");
            } else {
                phoneView.setText("" + mapAccessPoint.getTelephone());
            }
            // website
            if (!Utils.isValid(mapAccessPoint.getWebsite())) {
                // Invalid websites show a grey "unknown", network URLs show as plain text, and any
                // other value shows grey. The web click handler opens only text that starts with
                // "http".
                websiteView.setText(Html.fromHtml("<font color=\'#B1B6BA\'>" + "unknown" + "</font>"));
            } else if (URLUtil.isNetworkUrl(mapAccessPoint.getWebsite())) {
                websiteView.setText("" + mapAccessPoint.getWebsite());
            } else {
                websiteView.setText(Html.fromHtml("<font color=\'#B1B6BA\'>" + mapAccessPoint.getWebsite() + "</font>"));
            }

        } else {
            Log.d("map", "data is null");
        }
        return true;
    }

    /**
     * Kept in a field so that onRequestPermissionsResult can start the dial after the phone
     * permission request made in onClick.
     */
    private Intent dialIntent = null;

    /**
     * One reused runnable for camera-change debouncing. Its position is overwritten before each
     * post, and only the last post within a second runs.
     */
    CameraChangeRunnable cameraChangeRunnable = new CameraChangeRunnable();

    @Override
    public void onClusterItemInfoWindowClick(MapClusterItem clusterItem) {
    }

    /**
     * Order matters: the data helper and handler exist before any callback can use them, and
     * clusterItems starts empty so the first refreshMarkers has nothing to recycle. The map
     * arrives later in onMapReady.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataHelper = new MapDataHelper(this, this);
        handler = new MyHandler(this);
        appContext = AppContext.getAppContext();
        setContentView(R.layout.cq);
        initViews();
        // Default camera zoom 16 and floor 12. With these values zoomOutIfSparse can step from 16
        // down to 13 at most.
        defaultZoom = 16;
        minZoom = 12;
        clusterItems = new ArrayList<MapClusterItem>();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.oh);
        // getMapAsync delivers the map to onMapReady later, so googleMap and clusterManager are
        // null until then.
        mapFragment.getMapAsync(this);
        checkGpsEnabled();
    }

    /**
     * Checks only the GPS provider and shows LocationSettingsDialog when it is off. The activity
     * carries on either way; the buttons check LocationEnabledChecker themselves.
     */
    private void checkGpsEnabled() {
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!gpsEnabled) {
            LocationSettingsDialog dialog = new LocationSettingsDialog(this, MapActivity.this.getResources().getString(R.string.ff));
            dialog.show();
        }
    }

    /**
     * Looks up every view and wires the listeners. The panel listeners drive the status image
     * (onDisplay, onHide), the details launch (onHideEnd) and panel dismissal (onBlankClick).
     */
    public void initViews() {
        bottomPanel = (SlideBottomPanel) findViewById(R.id.ol);
        mapLayout = (LinearLayout) findViewById(R.id.oi);
        backLayout = (RelativeLayout) findViewById(R.id.oe);
        searchButton = (ImageView) findViewById(R.id.oj);
        locationButton = (ImageView) findViewById(R.id.ok);
        listButton = (ImageView) findViewById(R.id.of);
        bottomPanel.setOnDisplayListener(this);
        bottomPanel.setOnHideListener(this);
        bottomPanel.setOnHideEndListener(this);
        bottomPanel.setOnBlankClickListener(this);
        listButton.setOnClickListener(this);
        statusImage = (ImageView) findViewById(R.id.sv);
        expandLayout = (RelativeLayout) findViewById(R.id.ow);
        callLayout = (RelativeLayout) findViewById(R.id.oq);
        webLayout = (RelativeLayout) findViewById(R.id.ot);
        navigateLayout = (RelativeLayout) findViewById(R.id.on);
        phoneView = (TextView) findViewById(R.id.os);
        websiteView = (TextView) findViewById(R.id.ov);
        speedView = (TextView) findViewById(R.id.st);
        speedUnitView = (TextView) findViewById(R.id.su);
        nameView = (TextView) findViewById(R.id.sj);
        distanceView = (TextView) findViewById(R.id.sn);
        descriptionView = (TextView) findViewById(R.id.sk);
        addressView = (TextView) findViewById(R.id.op);
        expandLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        webLayout.setOnClickListener(this);
        navigateLayout.setOnClickListener(this);
        bottomPanel.setOnClickListener(this);
        // The back control simply finishes the activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Search loads access points around the current camera centre with the adjust flag set. A
        // failed or empty result then shows a snackbar, and a good one gets a zoom check.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkGpsEnabled();
                if (!LocationEnabledChecker.getInstance(MapActivity.this).isLocationEnabled()) {
                    return;
                }
                // googleMap is assumed set here, so this path depends on onMapReady having run.
                LatLng target = googleMap.getCameraPosition().target;
                if (target != null) {
                    // Recording the request position means later camera moves reload only after
                    // moving 3000 m from this centre.
                    MapActivity.this.lastRequestPosition = target;
                    dataHelper.loadAccessPoints(target, true);
                }
            }
        });
        // Re-centres on the map's current location fix. A null fix is ignored by
        // moveCameraToLocation, but myLocation is still overwritten with it.
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkGpsEnabled();
                if (!LocationEnabledChecker.getInstance(MapActivity.this).isLocationEnabled()) {
                    return;
                }
                myLocation = googleMap.getMyLocation();
                moveCameraToLocation(myLocation);
            }
        });

        signalBar1 = (ImageView) findViewById(R.id.so);
        signalBar2 = (ImageView) findViewById(R.id.sp);
        signalBar3 = (ImageView) findViewById(R.id.sq);
        signalBar4 = (ImageView) findViewById(R.id.sr);
        signalBar5 = (ImageView) findViewById(R.id.ss);

    }

    /**
     * Panel shown: the status image is made visible with the gb drawable.
     */
    @Override
    public void onDisplay() {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.gb);

    }

    /**
     * Panel hiding: the status image stays visible but switches to the ge drawable.
     */
    @Override
    public void onHide() {
        statusImage.setVisibility(View.VISIBLE);
        statusImage.setImageResource(R.drawable.ge);
    }

    /**
     * Runs after the panel finishes collapsing. It opens the details screen only when an expand
     * click set detailsRequested and a point is selected.
     */
    @Override
    public void onHideEnd() {
        // 面板收起后打开详情页
        if (detailsRequested && selectedPoint != null) {
            ListBean listBean = new ListBean();
            // The address comes from the view, not from selectedPoint, so a place name filled in
            // by fetchPlaceName is included.
            listBean.setAddress(addressView.getText().toString());
            listBean.setBssid(selectedPoint.getBssid());
            listBean.setLatitude(selectedPoint.getLatLng().latitude);
            listBean.setLongitude(selectedPoint.getLatLng().longitude);
            listBean.setImgUrl1(selectedPoint.getImgUrl1());
            listBean.setImgUrl2(selectedPoint.getImgUrl2());
            listBean.setImgUrl3(selectedPoint.getImgUrl3());
            if (myLocation != null) {
                listBean.setDistance("" + MapUtils.formatDistance(new LatLng(myLocation.getLatitude(),
                        myLocation.getLongitude()), selectedPoint.getLatLng()));
            }
            listBean.setName(selectedPoint.getName());
            listBean.setSpeed(selectedPoint.getSpeed());

            listBean.setSpotName(selectedPoint.getSpotName());
            listBean.setTelephone(selectedPoint.getTelephone());
            listBean.setWebsite(selectedPoint.getWebsite());
            listBean.setPromotion(selectedPoint.getPromotion());

            listBean.setImgUrl1(selectedPoint.getImgUrl1());
            listBean.setImgUrl2(selectedPoint.getImgUrl2());
            listBean.setImgUrl3(selectedPoint.getImgUrl3());
            Intent intent = new Intent(MapActivity.this,
                    DetailsActivity.class);
            intent.putExtra("point", listBean);
            startActivity(intent);
            // After launching the details, the panel is made invisible. detailsRequested is reset
            // by onPause, which runs when the new activity comes to the front.
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A tap outside the panel content makes a visible panel invisible. It does not trigger
     * onHideEnd, so no details screen opens.
     */
    @Override
    public void onBlankClick() {
        if (bottomPanel.getVisibility() == View.VISIBLE) {
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }

    // 更新保存的列表数据
    private void updateListBeans(List<MapClusterItem> items) {
        // Clears the shared list in place, so DetailsListActivity gets the same instance, rebuilt.
        if (listBeans != null) {
            listBeans.clear();
        }
        if (items == null) {
            Log.d("mapdebug", "mClusterItems is null");
        }
        // Each wifiType 1 item becomes one ListBean. Other types are skipped. The item's ssid is
        // used as the bean's name.
        for (MapClusterItem mapClusterItem : items) {
            // 只有 wifiType = 1 需要展示在List
            if (mapClusterItem.wifiType == 1) {
                ListBean listBean = new ListBean();
                listBean.setImgUrl1(mapClusterItem.imgUrl1);
                listBean.setImgUrl2(mapClusterItem.imgUrl2);
                listBean.setImgUrl3(mapClusterItem.imgUrl3);
                listBean.setLongitude(mapClusterItem.getPosition().longitude);
                listBean.setLatitude(mapClusterItem.getPosition().latitude);
                // Distance is the formatted distance from myLocation, or the literal "unknown"
                // when no fix has arrived yet.
                if (myLocation != null) {
                    listBean.setDistance(MapUtils.formatDistance(new LatLng(myLocation.getLatitude(),
                            myLocation.getLongitude()), mapClusterItem.getPosition()));
                } else {
                    listBean.setDistance("unknown");
                }
                LogUtil.logDebugWithTag("mapdebug", "address: " + mapClusterItem.address + "  ssid: " + mapClusterItem.ssid);
                listBean.setAddress(mapClusterItem.address);
                listBean.setPromotion(mapClusterItem.promotion);
                listBean.setWebsite(mapClusterItem.website);
                listBean.setTelephone(mapClusterItem.telephone);
                listBean.setName(mapClusterItem.ssid);
                listBean.setSpotName(mapClusterItem.spotName);
                listBean.setSpeed(mapClusterItem.speed);
                listBeans.add(listBean);
            }

        }
        // The list button appears only when at least one wifiType 1 point was found. Otherwise it
        // is hidden but still keeps its layout space.
        if (listBeans != null && listBeans.size() > 0) {
            listButton.setVisibility(View.VISIBLE);
        } else {
            listButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Carries the latest camera position into handleCameraChange when the debounced post fires.
     */
    class CameraChangeRunnable implements Runnable {

        private CameraPosition position;

        private CameraChangeRunnable() {
        }

        /**
         * Called before each post so that the run always uses the newest position.
         */
        public void setPosition(CameraPosition cameraPosition) {
            this.position = cameraPosition;
        }

        @Override
        public void run() {
            handleCameraChange(position);
        }

    }

    /**
     * Decides whether a finished camera move needs new data. The first call only records the
     * target as lastRequestPosition. Later calls reload when the target is at least 3000 m from
     * the last request and zoom is at least minZoom.
     */
    private void handleCameraChange(CameraPosition position) {
        LogUtil.logDebugWithTag("map", "onCameraChange ");
        LatLng currentCameraTarget = position.target;
        // lastCameraTarget is only tracked once the first data refresh has arrived.
        if (!isFirstRefresh) {
            if (lastCameraTarget != null) {
                double distance1 = MapUtils.distanceInKm(currentCameraTarget, lastCameraTarget) * 1000;
            }
            lastCameraTarget = currentCameraTarget;
        }
        // 判断是否需要重新从服务器刷新数据、判断的依据是本次和上次的LatLng距离不小于 3000 m
        if (lastRequestPosition != null) {
            // distanceInKm is multiplied by 1000 to compare in metres. Example: 2.4 km gives 2400
            // m and no reload, while 3.1 km gives 3100 m and a load with the adjust flag off.
            double distance = MapUtils.distanceInKm(currentCameraTarget, lastRequestPosition) * 1000;
            // The request position moves even when zoom is below the floor and no load happens, so
            // the next 3000 m is measured from here.
            if (distance >= 3000) {
                lastRequestPosition = currentCameraTarget;
                // update items
                if (googleMap.getCameraPosition().zoom >= minZoom) {
                    dataHelper.loadAccessPoints(currentCameraTarget, false);
                } else {
                    LogUtil.logDebugWithTag("map", "\u7531\u4e8e\u6444\u50cf\u5934\u7684\u8ddd\u79bb\u5df2\u7ecf\u5c0f\u4e8e " + minZoom + "\u6240\u4ee5\u4e0d\u8fdb\u884c\u62c9\u53d6\u6570\u636e");
                }

            }
        } else {
            // With no earlier request, this target becomes the reference for later moves.
            lastRequestPosition = currentCameraTarget;
        }
    }

    /**
     * Runs MSG_REFRESH and MSG_ADJZOOM on the thread that created it in onCreate. It holds the
     * activity through a WeakReference and drops messages once the activity is gone.
     */
    class MyHandler extends Handler {
        WeakReference<MapActivity> activityRef;

        MyHandler(MapActivity activity) {
            activityRef = new WeakReference<MapActivity>(activity);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MapActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH:
                    // arg2 is 1 only when the load asked for zoom adjustment. The same flag also
                    // gates every snackbar below.
                    boolean shouldAdjustZoom = msg.arg2 == 1;
                    if (0 == msg.arg1) {
                        List<MapClusterItem> items = (List<MapClusterItem>) msg.obj;
                        // An items result that is empty shows the same snackbar as result code 2,
                        // and only when the flag is set.
                        if (items == null || items.size() == 0) {
                            if (shouldAdjustZoom) {
                                String message = appContext.getString(R.string.fh);
                                showSnackbar(message);
                            }
                            break;
                        }
                        String tost = String.format(AppContext.getAppContext().getString(R.string.eo), items.size());
                        // The count used for the formatted text is capped at 100. Example: 150
                        // items format with 100, and 40 items with 40.
                        if (items.size() > 100) {
                            tost = String.format(AppContext.getAppContext().getString(R.string.eo), 100);
                        }

                        // The first successful refresh clears the flag and always requests a zoom
                        // check. Later refreshes follow arg2.
                        if (activity.isFirstRefresh) {
                            activity.isFirstRefresh = false;
                            // 初始化后第一次进行数据聚合，尝试调整 zoom
                            activity.refreshMarkers(items, true, true);
                        } else {

                            activity.refreshMarkers(items, shouldAdjustZoom, false);

                        }
                        // The list data is rebuilt from the same items after the markers.
                        updateListBeans(items);
                        break;
                    }
                    // Code 1 is a failed load and code 2 an empty one. Each shows its own string,
                    // and only for loads that asked for zoom adjustment.
                    if (1 == msg.arg1) {
                        if (shouldAdjustZoom) {
                            String message = appContext.getString(R.string.fg);
                            showSnackbar(message);
                        }
                    } else if (2 == msg.arg1) {
                        if (shouldAdjustZoom) {
                            String message = appContext.getString(R.string.fh);
                            showSnackbar(message);
                        }
                    }
                    break;
                // Delayed zoom check posted by refreshMarkers.
                case MSG_ADJZOOM:
                    adjustZoomIfNeeded();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Animates to location at defaultZoom and, once the animation finishes, loads data around it.
     * Scroll gestures are off during the animation and come back on both finish and cancel. A
     * cancelled move loads nothing, and a null location does nothing at all.
     */
    public void moveCameraToLocation(Location location) {
        LogUtil.logDebugWithTag("map", "moveCameraToLocation");
        if (location != null) {
            final LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(latLng, defaultZoom);
            googleMap.getUiSettings().setScrollGesturesEnabled(false);
            googleMap.animateCamera(cu, new GoogleMap.CancelableCallback() {
                @Override
                public void onCancel() {
                    LogUtil.logDebugWithTag("map", "Camera\u79fb\u52a8\u8fc7\u7a0b\u88ab\u53d6\u6d88");
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                }

                @Override
                public void onFinish() {
                    LogUtil.logDebugWithTag("map", "Camera\u79fb\u52a8\u5230\u5f53\u524d\u4f4d\u7f6e");
                    googleMap.getUiSettings().setScrollGesturesEnabled(true);
                    // Setting the request position before loading keeps handleCameraChange from
                    // reloading the same spot until the camera moves 3000 m away.
                    lastRequestPosition = latLng;
                    dataHelper.loadAccessPoints(latLng, false);
                }
            });
        }
    }

    /**
     * Geocodes name with the device locale and, for a single match, moves the camera there, which
     * also triggers a load. Several or zero matches leave the map as it is.
     */
    public void searchAddress(String name) {
        Geocoder coder = new Geocoder(this, Locale.getDefault());
        List<Address> ads = null;
        try {
            ads = coder.getFromLocationName(name, 1);
            // Acts only when exactly one result comes back. An IOException leaves the camera where
            // it is and says so.
            if (ads != null && ads.size() > 0 && ads.size() == 1) {
                Location location = null;
                StringBuilder builder = new StringBuilder();
                // Address lines are concatenated into builder, but the move uses only the
                // coordinates.
                for (int i = 0; i < ads.get(0).getMaxAddressLineIndex(); i++) {
                    builder.append(ads.get(0).getAddressLine(i));
                }
                location = new Location("");
                location.setLatitude(ads.get(0).getLatitude());
                location.setLongitude(ads.get(0).getLongitude());

                moveCameraToLocation(location);
            }
        } catch (IOException e1) {
            showSnackbar("Could not look up this address");
        }

    }

    /**
     * Inclusive box test: both coordinates must lie between the southwest and northeast corners.
     * Example: with corners (10,20) and (11,21), the point (10.5,21) is inside and (10.5,21.1) is
     * not.
     */
    public boolean isInBounds(LatLng marker, LatLngBounds bounds) {
        LatLng northeast = bounds.northeast;
        LatLng southwest = bounds.southwest;
        boolean belowNortheast = marker.longitude <= northeast.longitude && marker.latitude <= northeast.latitude;
        boolean aboveSouthwest = marker.longitude >= southwest.longitude && marker.latitude >= southwest.latitude;
        return belowNortheast && aboveSouthwest;
    }

    /**
     * One zoom check asking for at least 5 visible points. If it zoomed out, needZoomAdjust keeps
     * the stepping going on later camera changes.
     */
    public void adjustZoomIfNeeded() {

        needZoomAdjust = zoomOutIfSparse(5);

    }

    /**
     * Clears any pending details request and collapses a showing panel, so returning does not
     * reopen details.
     */
    @Override
    protected void onPause() {
        super.onPause();
        detailsRequested = false;
        // Hiding the panel here fires onHideEnd, which does nothing now that detailsRequested is
        // false.
        if (bottomPanel != null && bottomPanel.isPanelShowing()) {
            bottomPanel.hidePanel();
        }
        // The my-location layer is off while paused and back on in onResume once location is granted.
        setMyLocationLayer(false);
    }

    /**
     * The location layer is enabled again only when coarse location is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            setMyLocationLayer(true);
        }
    }

    /**
     * Sets up the map once it is ready. On API 23 and above the location layer stays off until
     * both location permissions are granted; otherwise they are requested with code 0. Then the UI
     * is configured, the map is cached and a cluster manager is built whose camera callback drives
     * reloading and zoom stepping.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        LogUtil.logDebugWithTag("map", "onMapReady");
        if (Build.VERSION.SDK_INT > 22){
            if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 0 is handled in onRequestPermissionsResult, where denial finishes
                // the activity.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION},
                        0);
                googleMap.setMyLocationEnabled(false);
            } else {
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            googleMap.setMyLocationEnabled(true);
        }

        // Clears anything already on the map before markers are managed by the cluster manager.
        googleMap.clear();

        UiSettings ui = googleMap.getUiSettings();
        ui.setMyLocationButtonEnabled(false);
        ui.setCompassEnabled(false);
        ui.setScrollGesturesEnabled(true);

        googleMap.setBuildingsEnabled(false);
        googleMap.setOnMyLocationChangeListener(myLocationListener);
        // cache it
        this.googleMap = googleMap;
        // The map container is made visible only once the map is ready.
        mapLayout.setVisibility(View.VISIBLE);

        // Anonymous subclass so that each camera change, after the base clustering work, also
        // drives reloading and zoom stepping.
        clusterManager = new MarkerClusterManager<MapClusterItem>(this, googleMap) {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                super.onCameraChange(cameraPosition);
                // Debounce: the pending run is removed and a new one is posted 1000 ms later, so
                // handleCameraChange sees only the position after the camera has been still for a
                // second.
                cameraChangeRunnable.setPosition(cameraPosition);
                handler.removeCallbacks(cameraChangeRunnable);
                handler.postDelayed(cameraChangeRunnable, 1000);
                // Each completed zoom-out animation fires another camera change. This repeats the
                // check one level at a time until enough points show or the floor is reached.
                // Example: 16 to 15 to 14 stops once 5 points are visible.
                if (needZoomAdjust) {
                    if (!zoomOutIfSparse(5)) {
                        needZoomAdjust = false;
                    }
                }
            }
        };

        // The renderer shares the map and manager. zoomOutIfSparse uses it to map cluster markers
        // back to clusters.
        renderer = new WifiAccessPointRenderer(this, googleMap, clusterManager);

        clusterManager.setRenderer(renderer);

        // The cluster manager receives camera, marker and info-window events and forwards them to
        // the activity's listeners below.
        googleMap.setOnCameraChangeListener(clusterManager);

        googleMap.setOnMarkerClickListener(clusterManager);
        googleMap.setOnInfoWindowClickListener(clusterManager);
        clusterManager.setOnClusterClickListener(this);
        clusterManager.setOnClusterInfoWindowClickListener(this);
        clusterManager.setOnClusterItemClickListener(this);
        clusterManager.setOnClusterItemInfoWindowClickListener(this);

    }


    /**
     * Handles the panel actions registered in initViews. Each branch works from text already shown
     * in the panel, not from selectedPoint.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ow:
                // Marks the request first. Hiding the panel then leads to onHideEnd, which opens
                // the details.
                detailsRequested = true;
                if (bottomPanel.isPanelShowing()) {
                    bottomPanel.hidePanel();
                }
                break;
            case R.id.oq:
                // The phone text "unknown" means no number. Any other text is dialed as a tel:
                // URI.
                CharSequence tele = phoneView.getText();
                if (tele != null && !tele.toString().equalsIgnoreCase("unknown")) {
                    dialIntent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + tele.toString()));
                    // Without CALL_PHONE, request code 2 is used. onRequestPermissionsResult then
                    // starts the saved dialIntent if the permission is granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                            != PackageManager.PERMISSION_GRANTED) {
                        showSnackbar("Need CALL PHONE permission");
                        //apply for permission
                        ActivityCompat.requestPermissions(MapActivity.this,
                                new String[]{Manifest.permission.CALL_PHONE},
                                2);
                    } else {
                        startActivity(dialIntent);
                    }

                }
                break;
            case R.id.ot:
                CharSequence url = websiteView.getText();
                if (url != null && !url.toString().equalsIgnoreCase("unknown")) {
                    // Only text starting with "http" opens in a viewer, so grey non-URL values and
                    // "unknown" do nothing.
                    if (url.toString().startsWith("http")) {
                        Uri uri = Uri.parse(url.toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.of:
                if (listBeans != null && listBeans.size() > 0) {
                    Intent intent = new Intent(MapActivity.this, DetailsListActivity.class);
                    // The live list is passed as a Serializable extra.
                    intent.putExtra("list", (Serializable) listBeans);
                    startActivity(intent);
                }
                break;
            case R.id.on:
                String searchAddress = addressView.getText().toString();
                // A non-empty address other than "unknown" is geocoded, and the map moves there
                // with searchAddress.
                if (!TextUtils.isEmpty(searchAddress) && !addressView.getText().toString().equalsIgnoreCase("unknown")) {
                    searchAddress(searchAddress);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Looks up a place name for selectedPoint in the device language and writes it into the panel
     * when the answer arrives. It requires a selected point. The handler is created lazily and
     * reused.
     */
    public void fetchPlaceName() {
        String language = AppContext.getAppContext().getResources().getConfiguration().locale.getLanguage();
        if (bizHandler == null) {
            bizHandler = new MapBizHandler();
        }
        // The point is captured so the callbacks can tell, by reference, whether the selection
        // changed while the request was pending.
        final MapAccessPoint requestedPoint = selectedPoint;
        bizHandler.requestPlace(0, selectedPoint.getLatLng(), language, new ResponsePlaceListener() {
            @Override
            public void onPlaceResult(int flag, Results results) {
                // A result for a point no longer selected is dropped.
                if (requestedPoint != selectedPoint) return;
                String address = results.getAddress();
                // wifiType 0 fills the description and the address, and wifiType 1 the address.
                // Any other type ignores the result. On error only the address becomes "unknown".
                if (selectedPoint.getWifiType() == 0) {
                    // A null address shows "unknown". For wifiType 0 the description text is
                    // copied into the address view, so both show the same value.
                    if (address != null) {
                        descriptionView.setText(address);
                    } else {
                        descriptionView.setText("unknown");
                    }
                    addressView.setText(descriptionView.getText());

                } else if (selectedPoint.getWifiType() == 1) {
                    if (address != null) {
                        addressView.setText(address);
                    } else {
                        addressView.setText("unknown");
                    }
                }
            }

            @Override
            public void onError(String error) {
                if (requestedPoint != selectedPoint) return;
                addressView.setText("unknown");
            }
        });

    }

    /**
     * Code 0 is the location request from onMapReady: the first result decides, and denial
     * finishes the activity. Code 2 is the phone request. Other codes return without further
     * action.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0:
                //if request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    LogUtil.logDebug("perm, granted");
                    // On grant, location updates start and the map's location layer is turned on.
                    LocationHelper.getInstance().startLocation();
                    googleMap.setMyLocationEnabled(true);
                } else {
                    finish();
                }
                break;
            // Nothing code-specific is done here; the dial check below handles this request.
            case 2:
                break;
            default:
                return;
        }
        // For both handled codes, a granted first result starts the saved dialIntent when one
        // exists.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (dialIntent != null) {
                startActivity(dialIntent);
            }
        }
    }

}
