/*
 * Covers the hotspot details screen opened with a ListBean in the point extra, the photo pager it
 * starts, and the list adapter's row reuse. The first test fills a point by hand and reads each
 * field back. It then waits with MapActivityTest.waitFor until the empty address has been looked
 * up from the point's coordinates, and follows a photo tap into the picture pager. The second test
 * checks that a call permission request answered with empty results starts nothing. The third
 * checks that a row recycled for a point without a photo drops the thumbnail it showed.
 */
package com.obnelio.wifi.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.map.details.DetailsActivity;
import com.obnelio.wifi.map.details.DetailsListActivity;
import com.obnelio.wifi.map.details.DetailsListAdapter;
import com.obnelio.wifi.map.details.ListBean;
import com.obnelio.wifi.map.picture.MultPictureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void showsTheHotspotLooksUpItsAddressAndOpensATappedPhoto() throws Exception {
        StandInServer.shared();
        ListBean point = new ListBean();
        point.setName("Park_WiFi");
        point.setSpotName("City Park");
        point.setDistance("150 m");
        // 1536 is shown as 1536 / 1024 = 1.50 MB/S in the assertion below.
        point.setSpeed(1536);
        point.setLatitude(-6.2);
        point.setLongitude(106.81796);
        // An empty address makes the screen look one up from the latitude and longitude set above.
        point.setAddress("");
        point.setWebsite("http://park.example");
        point.setImgUrl1("http://backend.example/map/photo?name=photo1.png");
        point.setImgUrl2("http://backend.example/map/photo?name=photo2.png");
        // The third photo URL is empty, yet the grid still has three cells.
        point.setImgUrl3("");
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("point", point)).setup().get();

        assertEquals("Park_WiFi", text(activity, R.id.sj));
        assertEquals("City Park", text(activity, R.id.tn));
        assertEquals("1.50  MB/S", text(activity, R.id.st));
        assertEquals(R.drawable.n6, shadowOf(((ImageView) activity.findViewById(R.id.tl)).getDrawable()).getCreatedFromResId());
        assertEquals("unknown", text(activity, R.id.tr));
        assertEquals("http://park.example", text(activity, R.id.tu));
        // The empty address is looked up by the point's latitude and longitude.
        MapActivityTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(activity, R.id.op).equals("Jl. Wahid Hasyim 40, Jakarta");
            }
        });

        GridView photos = activity.findViewById(R.id.tf);
        assertEquals(3, photos.getAdapter().getCount());
        // Tapping the second cell opens the picture screen on page 1 of 3.
        shadowOf(photos).performItemClick(1);
        Intent pictures = shadowOf(activity).getNextStartedActivity();
        assertEquals(MultPictureActivity.class.getName(), pictures.getComponent().getClassName());
        // The picture screen is built from the started intent; its pager is the content view's
        // first child.
        ViewGroup content = Robolectric.buildActivity(MultPictureActivity.class, pictures).setup().get()
                .findViewById(android.R.id.content);
        ViewPager pager = (ViewPager) content.getChildAt(0);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void aCancelledCallPermissionRequestDialsNothing() {
        ListBean point = new ListBean();
        point.setTelephone("+62215550101");
        point.setAddress("Jl. Sabang 12");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class,
                new Intent().putExtra("point", point)).setup().get();
        // tp asks for the call permission with request code 9.
        activity.findViewById(R.id.tp).performClick();
        assertEquals(9, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Drains any started intent so the assertNull below sees only what the permission result
        // starts.
        shadowOf(activity).getNextStartedActivity();
        // Empty permission and result arrays are what a cancelled request delivers.
        activity.onRequestPermissionsResult(9, new String[0], new int[0]);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRowReusedForAHotspotWithoutAPhotoShowsNoThumbnail() throws Exception {
        StandInServer.shared();
        ListBean withPhoto = new ListBean();
        withPhoto.setImgUrl1("http://backend.example/map/photo?name=photo1.png");
        ListBean withoutPhoto = new ListBean();
        withoutPhoto.setImgUrl1("");
        DetailsListActivity list = Robolectric.buildActivity(DetailsListActivity.class).setup().get();
        // The adapter is built directly on the two points; the list activity only lends a context
        // and a parent.
        DetailsListAdapter adapter = new DetailsListAdapter(list, List.of(withPhoto, withoutPhoto));
        ListView parent = list.findViewById(R.id.tc);
        View row = adapter.getView(0, null, parent);
        final ImageView thumbnail = row.findViewById(R.id.t2);
        MapActivityTest.waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return thumbnail.getDrawable() != null;
            }
        });
        // The same row is passed back for the point whose photo URL is empty, and its old drawable
        // must not remain.
        adapter.getView(1, row, parent);
        assertNull(thumbnail.getDrawable());
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
