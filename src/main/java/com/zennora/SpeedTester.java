package com.zennora;

import android.content.Context;

import com.obnelio.wifi.bean.TestSpeedResult;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The download speed test: reads the speed-test URL for at most TEST_SPEED_TIME, reporting the
 * bytes read and the time taken every half second, then once more with onSuccess. Reports come
 * from a pool thread; none come after stop().
 */
public class SpeedTester {

    private static final long PROGRESS_INTERVAL = 500;

    private volatile boolean running;

    public SpeedTester(Context context) {
    }

    public void start(final SpeedTestListener listener) {
        running = true;
        ThreadUtils.runOnPool(new Runnable() {
            @Override
            public void run() {
                download(listener);
            }
        });
    }

    public void stop() {
        running = false;
    }

    private void download(SpeedTestListener listener) {
        TestSpeedResult result = new TestSpeedResult();
        result.startTime = System.currentTimeMillis();
        result.curTime = result.startTime;
        long reported = result.startTime;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Prefs.getStringPref(WifiConstants.PrefKeys.TEST_SPEED_URL,
                    "http://ads.example/ad_count/getAd.php")).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[16384];
            for (int n; running && result.curTime - result.startTime < WifiConstants.TEST_SPEED_TIME
                    && (n = in.read(buffer)) != -1; ) {
                result.downloadedSize += n;
                result.curTime = System.currentTimeMillis();
                if (result.curTime - reported >= PROGRESS_INTERVAL) {
                    reported = result.curTime;
                    listener.onProgress(result);
                }
            }
            in.close();
        } catch (IOException e) {
            // The test ends with what was read before the failure.
            LogUtil.logErrorWithTag("speed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        if (running) {
            result.curTime = System.currentTimeMillis();
            listener.onProgress(result);
            listener.onSuccess(result);
        }
    }
}
