package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.TestSpeedResult;
import com.zennora.ResultAnimFragment;
import com.zennora.SpeedTester;
import com.zennora.SpeedTestListener;
import com.zennora.SpeedProgressFragment;
import com.zennora.WifiConnectManager;
import com.zennora.WifiConstants.ResultCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import standin.ToolsRoutes;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {

    @Before
    public void onCafeNetwork() throws Exception {
        StandInServer.shared();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setBSSID("a4:2b:b0:00:00:01");
        // The SSID and BSSID given here are what the uploaded record must carry in the first test.
        WifiConnectManager.getInstance(RuntimeEnvironment.getApplication()).getConnectInfo().updateFromWifiInfo(info);
    }

    /**
     * Marks the connection CONNECTED with the given code. SUCCESS lets the download run, while
     * LOGIN makes the screen go straight to a zero result.
     */
    private static void checked(ResultCode code) {
        WifiConnectManager.getInstance(RuntimeEnvironment.getApplication()).getConnectInfo()
                .updateState(NetworkInfo.DetailedState.CONNECTED, code);
    }

    private static String text(SpeedTestActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void checkedNetworkDownloadsShowsThePeakAndUploadsIt() throws Exception {
        checked(ResultCode.SUCCESS);
        // Records are appended, so the one this test causes sits at index uploaded, whatever
        // earlier tests sent.
        int uploaded = ToolsRoutes.speeds.size();
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // Polls up to 600 times at 50 ms, about 30 s, until a new record arrives. Each round idles
        // the main looper so the gauge's posted callbacks run. If no record arrives, get(uploaded)
        // below throws.
        for (int i = 0; i < 600 && ToolsRoutes.speeds.size() == uploaded; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.f0) instanceof ResultAnimFragment);
        JsonObject sent = ToolsRoutes.speeds.get(uploaded);
        assertEquals("Cafe", sent.get("ssid").getAsString());
        assertEquals("a4:2b:b0:00:00:01", sent.get("bssid").getAsString());
        long peak = sent.get("speed").getAsLong();
        assertTrue(peak > 0);
        // Below 900 KB/s the peak shows as a whole number of KB/s. From 900 on it shows as peak /
        // 1024 MB/s with one decimal, so 2048 gives 2.0, and the 0.051 tolerance allows for that
        // rounding.
        if (peak < 900) {
            assertEquals(String.valueOf(peak), text(activity, R.id.qi));
            assertEquals("KB/s", text(activity, R.id.qj));
        } else {
            assertEquals(peak / 1024.0, Double.parseDouble(text(activity, R.id.qi)), 0.051);
            assertEquals("MB/s", text(activity, R.id.qj));
        }
        // Advancing the clock by 3 s lets the entrance animation finish before the value's
        // position is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View value = activity.findViewById(R.id.m1);
        // After the entrance animation the value lies in the top strip, the 60 dp above the panel lv.
        assertTrue(value.getY() >= 0 && value.getY() + value.getHeight() <= activity.findViewById(R.id.lv).getTop());
    }

    @Test
    public void uncheckedNetworkShowsZeroAtOnce() {
        // With LOGIN no download runs, so the result page is already showing right after setup.
        checked(ResultCode.LOGIN);
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.f0) instanceof ResultAnimFragment);
        assertEquals("0", text(activity, R.id.qi));
        assertEquals("KB/s", text(activity, R.id.qj));
        // The result page's links first check the network.
        activity.findViewById(R.id.px).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This network has no internet access", text(activity, android.support.design.R.id.snackbar_text));
    }

    /**
     * Builds a gauge reading whose elapsed time, curTime minus startTime, is millis and whose byte
     * count is bytes.
     */
    private static TestSpeedResult reading(long millis, long bytes) {
        TestSpeedResult result = new TestSpeedResult();
        result.startTime = 1000;
        result.curTime = 1000 + millis;
        result.downloadedSize = bytes;
        return result;
    }

    /** Feeds readings to a gauge whose own test was stopped, and returns the result page's value and unit. */
    private static String resultOf(TestSpeedResult... readings) {
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).create();
        // Runs the pending fragment transaction so the gauge at f0 can be found straight after
        // create.
        controller.get().getSupportFragmentManager().executePendingTransactions();
        SpeedProgressFragment gauge = (SpeedProgressFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.f0);
        controller.start().resume().visible();
        for (TestSpeedResult reading : readings) {
            // Each reading goes through onProgress so the gauge can track the peak; onSuccess then
            // gets the last one.
            gauge.onProgress(reading);
        }
        gauge.onSuccess(readings[readings.length - 1]);
        // Idling lets the swap to the result page and its text update run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        return text(controller.get(), R.id.qi) + " " + text(controller.get(), R.id.qj);
    }

    @Test
    public void theResultIsThePeakInKilobytesBelow900AndInMegabytesFrom900() {
        // 300 KB within the first second is 600 KB/s.
        assertEquals("600 KB/s", resultOf(reading(500, 300 << 10)));
        // 4 MB in 2 s is the peak, 2048 KB/s, though the last reading is 1024 KB/s.
        assertEquals("2.0 MB/s", resultOf(reading(500, 300 << 10), reading(2000, 4 << 20), reading(4000, 4 << 20)));
    }

    @Test
    public void theDownloadReportsTheBytesReadAndNothingAfterStop() throws Exception {
        // Slot 0 receives the finished test's result, and slot 1 anything the stopped tester
        // reports.
        final TestSpeedResult[] done = new TestSpeedResult[2];
        final CountDownLatch finished = new CountDownLatch(1);
        new SpeedTester(RuntimeEnvironment.getApplication()).start(new SpeedTestListener() {
            @Override
            public void onProgress(Object result) {
            }

            @Override
            public void onSuccess(Object result) {
                done[0] = (TestSpeedResult) result;
                finished.countDown();
            }
        });
        // The tester calls back from another thread, so the test blocks on the latch for up to 20
        // s.
        assertTrue(finished.await(20, TimeUnit.SECONDS));
        // The whole served body must be counted, no more and no less.
        assertEquals(ToolsRoutes.DOWNLOAD_SIZE, done[0].downloadedSize);
        assertTrue(done[0].curTime >= done[0].startTime);

        SpeedTester stopped = new SpeedTester(RuntimeEnvironment.getApplication());
        stopped.start(new SpeedTestListener() {
            @Override
            public void onProgress(Object result) {
                done[1] = (TestSpeedResult) result;
            }

            @Override
            public void onSuccess(Object result) {
                done[1] = (TestSpeedResult) result;
            }
        });
        // The tester is stopped right after start. A second of waiting with no callback shows that
        // nothing is reported after stop.
        stopped.stop();
        Thread.sleep(1000);
        assertEquals(null, done[1]);
    }
}
