/*
 * Checks how map distances and transfer speeds are turned into display text. Each assertion pairs
 * one input with the exact string the formatter must return, using reference points taken from
 * MapActivityTest.
 */
package com.obnelio.wifi.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import com.obnelio.wifi.map.control.MapUtils;
import com.obnelio.wifi.map.details.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapFormatsTest {

    @Test
    public void distancesShowInMetresBelowAKilometreAndInKilometresFromThere() {
        LatLng centre = MapActivityTest.CENTRE;
        // Only the latitude differs from the centre here, and the distance is under a kilometre,
        // so it is shown as whole metres.
        assertEquals("150 m", MapUtils.formatDistance(centre, new LatLng(-6.2, 106.817955)));
        assertEquals("5.0 km", MapUtils.formatDistance(centre, MapActivityTest.EAST));
        assertEquals(5.0, MapUtils.distanceInKm(centre, MapActivityTest.EAST), 0.01);
    }

    @Test
    public void speedsShowInTheLargestUnitBelow1024() {
        // Zero yields N/A with an empty unit. Otherwise the value is divided by 1024 while it
        // stays at 1024 or more: 1536 / 1024 gives 1.50 MB/S, and 2*1024*1024 / 1024 / 1024 gives
        // 2.00 GB/S. Note that 512.7 is expected as 513, while 3.14159 is expected as 3.14.
        assertArrayEquals(new String[]{"N/A", ""}, Utils.formatSpeed(0));
        assertArrayEquals(new String[]{"3.14", "KB/S"}, Utils.formatSpeed(3.14159));
        assertArrayEquals(new String[]{"513", "KB/S"}, Utils.formatSpeed(512.7));
        assertArrayEquals(new String[]{"1.50", "MB/S"}, Utils.formatSpeed(1536));
        assertArrayEquals(new String[]{"2.00", "GB/S"}, Utils.formatSpeed(2 * 1024 * 1024));
    }
}
