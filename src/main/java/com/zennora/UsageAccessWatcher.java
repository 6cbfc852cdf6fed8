package com.zennora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs while the usage-access dialog has sent the user to the system settings: it checks every
 * second whether usage access is granted, and once it is, stops and tells its listeners so the
 * app can bring its main screen back.
 */
public class UsageAccessWatcher {

    public interface UsageAccessListener {
        void onUsageAccessGranted(int code);
    }

    private static UsageAccessWatcher instance;
    private final List<UsageAccessListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            if (UsageStatsDialog.hasUsageStats()) {
                stop();
                for (UsageAccessListener listener : listeners) {
                    listener.onUsageAccessGranted(0);
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static synchronized UsageAccessWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new UsageAccessWatcher();
        }
        return instance;
    }

    public void addListener(UsageAccessListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(UsageAccessListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, 1000);
    }

    public void stop() {
        handler.removeCallbacks(checkTask);
    }
}
