package com.obnelio.wifi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.location.Address;
import android.location.Geocoder;
import android.widget.ImageView;
import android.widget.ListView;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.obnelio.wifi.R;
import com.obnelio.wifi.map.details.DetailsActivity;
import com.obnelio.wifi.map.details.DetailsListActivity;
import com.obnelio.wifi.map.details.ListBean;
import com.obnelio.wifi.map.view.MapActivity;
import com.obnelio.wifi.map.view.SlideBottomPanel;
import com.zennora.LocationSettingsDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Installs GeocoderShadow so that lookups from an address to a position answer only from its known
 * map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapActivityTest.GeocoderShadow.class)
public class MapActivityTest {
    /** The middle of the stand-in server's hotspots; six lie within 400 m of it. */
    static final LatLng CENTRE = new LatLng(-6.2, 106.8166);
    /** 5 km east of the centre: two hotspots 100 m apart. */
    static final LatLng EAST = new LatLng(-6.2, 106.861781);

    /**
     * GPS is enabled on it in setup; each test reads it to feed fixes or to inspect its listeners.
     */
    private LocationManager locationManager;
    private MapActivity activity;
    /**
     * Null until startAt's getMapAsync callback stores it.
     */
    private GoogleMap map;

    @Before
    public void setUp() throws Exception {
        StandInServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before every test; the permission test denies the two location permissions again
        // before building the activity.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        locationManager = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        // GPS is on for every test; only the settings-dialog test turns it and the network
        // provider off.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void aLocationFixMovesTheCameraAndLoadsTheNearbyHotspotsAsMarkers() {
        startAt(CENTRE);
        // The fix moves the camera to zoom 16 centred on it, and the six hotspots near the centre
        // become one marker each.
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(CENTRE.latitude, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(List.of("Bakery_Guest", "Hotel_Lobby", "KopiKita_Free", "Library_Open", "Park_WiFi", "Station_Free"), titles());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.of).getVisibility());
    }

    @Test
    public void markersGroupAtLowZoomAndATapOnAGroupZoomsIntoIt() {
        startAt(CENTRE);
        map.animateCamera(CameraUpdateFactory.zoomTo(13));
        idle();
        // At zoom 13 the six markers merge into one group whose title is its count.
        assertEquals(List.of("6"), titles());
        // Tapping the group zooms back to 16, where the six show singly again.
        map.tapMarker(map.getMarkers().get(0));
        idle();
        assertEquals(16, map.getCameraPosition().zoom, 0);
        assertEquals(6, titles().size());
    }

    @Test
    public void theCameraRestingUnder3000mAwayKeepsTheHotspotsAndFartherReloads() {
        startAt(CENTRE);
        // At 6.2 degrees south, 0.0226 degrees of longitude is about 2.5 km. That is under the
        // 3000 m limit, so the same six markers stay.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(CENTRE.latitude, CENTRE.longitude + 0.0226), 16));
        idle();
        // Two seconds of clock let any delayed handling of the camera's rest run before the
        // markers are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(6, titles().size());

        // EAST lies about 5 km off, beyond the limit, so the hotspots are loaded again around it.
        // Only its pair comes back, and the map then zooms out as in the next test, showing the
        // pair as one group titled 2.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(EAST, 16));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return titles().equals(List.of("2"));
            }
        });
    }

    @Test
    public void withFewerThanFiveHotspotsInViewTheMapZoomsOutLevelByLevelDownTo13() {
        startAt(EAST);
        // Only two hotspots lie near EAST, so from 16 the zoom steps down and stops at 13.
        assertEquals(13, map.getCameraPosition().zoom, 0);
    }

    @Test
    public void searchHereLoadsAroundTheCameraAndMyLocationGoesBack() {
        startAt(CENTRE);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(EAST, 16));
        idle();
        // oj loads hotspots around the camera rather than around the fix, so EAST's pair replaces
        // the six.
        activity.findViewById(R.id.oj).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return titles().equals(List.of("2"));
            }
        });
        // ok returns the camera to the last fix, and the six hotspots there are loaded again.
        activity.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(CENTRE.longitude, map.getCameraPosition().target.longitude, 1e-9);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return titles().size() == 6;
            }
        });
    }

    @Test
    public void withLocationOffTheMapAsksToTurnItOn() {
        // With both providers off there is no location source, so the map shows a
        // LocationSettingsDialog with the text ff.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LocationSettingsDialog && dialog.isShowing());
        assertEquals(activity.getString(R.string.ff), ((TextView) dialog.findViewById(R.id.od)).getText().toString());
        // The dialog's l7 button opens the system location settings.
        dialog.findViewById(R.id.l7).performClick();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withoutLocationPermissionTheMapAsksAndTheLayerStaysOffAcrossThePrompt() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        idle();
        // The location permission request uses request code 0.
        assertEquals(0, shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // A pause and resume while the request is pending must still register no location
        // listener.
        controller.pause().resume();
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void tappingAPlainHotspotFillsThePanelAndExpandOpensItsDetails() {
        startAt(CENTRE);
        // A merchant's address first, to be replaced by the plain hotspot's looked-up one.
        map.tapMarker(marker("KopiKita_Free"));
        map.tapMarker(marker("Park_WiFi"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ol).getVisibility());
        assertEquals("Park_WiFi", text(R.id.sj));
        assertEquals("150 m", text(R.id.sn));
        assertEquals("30.0", text(R.id.st));
        assertEquals("KB/S", text(R.id.su));
        // Of the five bars so to ss, n6 marks a lit one and n4 an unlit one; here the first is lit
        // and the second is not.
        assertEquals(R.drawable.n6, drawableOf(R.id.so));
        assertEquals(R.drawable.n4, drawableOf(R.id.sp));
        assertEquals("unknown", text(R.id.os));
        // Its address is empty, so the nearest known one is looked up for its description.
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(R.id.sk).equals("Jl. Wahid Hasyim 40");
            }
        });

        // ow expands into the details screen; a second of clock lets the panel's slide run before
        // the intent is read.
        activity.findViewById(R.id.ow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent details = shadowOf(activity).getNextStartedActivity();
        // The point passed on carries the hotspot's coordinates and the address just looked up.
        ListBean point = (ListBean) details.getSerializableExtra("point");
        assertEquals("Park_WiFi", point.getName());
        assertEquals(-6.2, point.getLatitude(), 1e-6);
        assertEquals(106.81796, point.getLongitude(), 1e-5);
        assertEquals("Jl. Wahid Hasyim 40", point.getAddress());
        // Leaving for the details screen hides the panel.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ol).getVisibility());
    }

    @Test
    public void aMerchantsPanelCallsOpensItsSiteAndNavigatesToItsAddress() {
        startAt(CENTRE);
        map.tapMarker(marker("KopiKita_Free"));
        // A merchant shows its own name in sk and its address in op without a lookup, and three
        // bars are lit.
        assertEquals("Kopi Kita", text(R.id.sk));
        assertEquals("Jl. Sabang 12", text(R.id.op));
        assertEquals(3, countLitBars());

        // oq dials the merchant's number and ot opens its site; each started intent is read right
        // after its click.
        activity.findViewById(R.id.oq).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+62215550101", dial.getDataString());
        activity.findViewById(R.id.ot).performClick();
        assertEquals("http://kopikita.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering the merchant's address lets the on button resolve it, which moves the camera
        // to that point.
        GeocoderShadow.known.put("Jl. Sabang 12", new LatLng(-6.1868, 106.8230));
        activity.findViewById(R.id.on).performClick();
        idle();
        assertEquals(-6.1868, map.getCameraPosition().target.latitude, 1e-9);

        // A merchant's panel opens on its header alone; a tap on the header slides it all up.
        SlideBottomPanel panel = activity.findViewById(R.id.ol);
        assertFalse(panel.isPanelShowing());
        // A down and an up 10 ms apart, at the same spot 5 px above the panel's bottom edge, count
        // as a tap on its header.
        float y = panel.getHeight() - 5;
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, y, 0));
        assertTrue(panel.isPanelShowing());
        // Once the panel has slid up, sv shows gb.
        assertEquals(R.drawable.gb, drawableOf(R.id.sv));
        activity.findViewById(R.id.ow).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The merchant's address reaches the details intent unchanged.
        ListBean point = (ListBean) shadowOf(activity).getNextStartedActivity().getSerializableExtra("point");
        assertEquals("Jl. Sabang 12", point.getAddress());
    }

    @Test
    public void theListButtonListsTheMerchantHotspotsAndEachRowOpensItsDetails() {
        startAt(CENTRE);
        // of opens the list screen, which shows only the three merchant hotspots out of the six.
        activity.findViewById(R.id.of).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        DetailsListActivity listActivity = Robolectric.buildActivity(DetailsListActivity.class, list).setup().get();
        ListView rows = listActivity.findViewById(R.id.tc);
        assertEquals(3, rows.getAdapter().getCount());
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            names.add(((ListBean) rows.getAdapter().getItem(i)).getName());
        }
        // Sorted because this test does not fix the row order.
        Collections.sort(names);
        assertEquals(List.of("Bakery_Guest", "Hotel_Lobby", "KopiKita_Free"), names);

        shadowOf(rows).performItemClick(0);
        Intent details = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The row's point and the one in the details intent are compared by their text form.
        assertEquals(rows.getAdapter().getItem(0).toString(), details.getSerializableExtra("point").toString());

        // tb returns to the map and finishes the list screen.
        listActivity.findViewById(R.id.tb).performClick();
        assertEquals(MapActivity.class.getName(), shadowOf(listActivity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(listActivity.isFinishing());
    }

    /** Starts the map, waits for it, gives it a location fix there and waits for its hotspots. */
    private void startAt(LatLng place) {
        // The map fragment exists only after setup and an idle. The idle after getMapAsync then
        // delivers onMapReady, which fills map.
        activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        idle();
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.oh)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
            }
        });
        idle();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(place.latitude);
        fix.setLongitude(place.longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return !map.getMarkers().isEmpty();
            }
        });
        // A further second lets delayed camera steps, such as the zoom-outs near EAST, finish
        // before a test reads the zoom.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Sorted so that tests compare titles regardless of marker order; a group shows as its count,
     * such as 6.
     */
    private List<String> titles() {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        Collections.sort(titles);
        return titles;
    }

    /**
     * Fails the test at once when no marker has that title.
     */
    private Marker marker(String title) {
        for (Marker marker : map.getMarkers()) {
            if (title.equals(marker.getTitle())) {
                return marker;
            }
        }
        throw new AssertionError("no marker " + title);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int drawableOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts how many of the five bar images use n6, the lit drawable; the merchant test expects
     * 3.
     */
    private int countLitBars() {
        int lit = 0;
        for (int id : new int[]{R.id.so, R.id.sp, R.id.sq, R.id.sr, R.id.ss}) {
            lit += drawableOf(id) == R.drawable.n6 ? 1 : 0;
        }
        return lit;
    }

    /** The device's geocoder: the places a test has named. */
    @Implements(Geocoder.class)
    public static class GeocoderShadow {
        /**
         * Maps a place name to its position; only names put here resolve.
         */
        static final Map<String, LatLng> known = new HashMap<String, LatLng>();

        @Implementation
        protected List<Address> getFromLocationName(String name, int max, double a, double b, double c, double d) {
            List<Address> found = new ArrayList<Address>();
            if (known.containsKey(name)) {
                Address address = new Address(Locale.getDefault());
                address.setLatitude(known.get(name).latitude);
                address.setLongitude(known.get(name).longitude);
                found.add(address);
            }
            return found;
        }
    }

    /**
     * Runs the main-looper tasks that are due, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while the stand-in server answers. */
    static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition still false after the last round fails with timed out.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
