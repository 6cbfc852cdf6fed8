/*
 * Runs the nested Launch test through JUnitCore, prints each failure's trace, and exits with 0 on
 * success and 1 otherwise. Launch builds the launcher activity, feeds three scan results and waits
 * for the network list to become visible. It then prints the text of R.id.rk and each adapter
 * item's SSID and type, and finally draws the window's decor view into a bitmap and writes it out
 * as a PNG.
 */
package com.obnelio.wifi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.activity.VpMainActivity;
import com.zennora.WifiDevice;
import com.zennora.WifiListAdapter;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * Starts the app: its launcher activity under Robolectric, with the stand-in server and three
 * networks around. It prints what the Wi-Fi list shows and saves a picture of the screen to
 * target/app.png. Run with `mvn -B test-compile exec:java`.
 */
public class StartApp {

    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner set up the Android environment the
        // activity needs; main cannot build that environment directly.
        Result result = JUnitCore.runClasses(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Launch {

        @Test
        public void launch() throws Exception {
            StandInServer.shared();
            WifiDevice device = new WifiDevice();
            VpMainActivity activity = Robolectric.buildActivity(VpMainActivity.class).setup().get();
            // The scan results are fed only after setup, each with its signal in dBm: -45, -60 and
            // -70.
            device.scan(WifiDevice.network("Cafe", "00:11:22:33:44:02", "[ESS]", -45),
                    WifiDevice.network("Home", "00:11:22:33:44:01", "[WPA2-PSK-CCMP][ESS]", -60),
                    WifiDevice.network("CoffeeHouse", "a4:2b:b0:10:20:30", "[WPA2-PSK-CCMP][ESS]", -70));
            final RecyclerView list = (RecyclerView) activity.findViewById(R.id.rs);
            WifiDevice.await(() -> list.getVisibility() == View.VISIBLE);

            System.out.println("Wi-Fi list: " + ((TextView) activity.findViewById(R.id.rk)).getText());
            WifiListAdapter adapter = (WifiListAdapter) list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                System.out.println("  " + adapter.getItem(i).ssid + " (" + adapter.getItem(i).wifiType + ")");
            }
            View screen = activity.getWindow().getDecorView();
            // The decor view's size comes from the layout done during setup; a zero width or
            // height would make createBitmap throw.
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // The target directory must already exist; the Maven compile step creates it.
            try (FileOutputStream out = new FileOutputStream("target/app.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/app.png");
        }
    }
}
