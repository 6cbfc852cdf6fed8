package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;

import com.zennora.WifiDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VpMainActivityTest {

    @Test
    public void opensOnTheWifiList() {
        new WifiDevice();
        VpMainActivity activity = Robolectric.buildActivity(VpMainActivity.class).setup().get();
        WifiDevice.idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
    }
}
