package com.zennora;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.obnelio.wifi.activity.AppLockActivity;
import com.obnelio.wifi.bean.AppModel;

/**
 * The app lock's guard while the screen is on: every second it reads which app came to the front
 * (usage access), and when that is a locked app, with the lock on and a PIN or pattern set, and
 * not unlocked since the screen went on ("app_unlocked"), it opens AppLockActivity to verify.
 */
public class ScreenStateManager {
    private static ScreenStateManager instance;
    private Context context;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String frontPackage;

    private Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            checkFrontApp();
            handler.postDelayed(this, 1000);
        }
    };

    private ScreenStateManager(Context context) {
        this.context = context;
    }

    public static synchronized ScreenStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScreenStateManager(context);
        }
        return instance;
    }

    public void start() {
        handler.removeCallbacks(checkTask);
        frontPackage = null;
        handler.post(checkTask);
    }

    public void stop() {
        handler.removeCallbacks(checkTask);
    }

    private void checkFrontApp() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The app of the last move to the front in the past ten seconds.
        long now = System.currentTimeMillis();
        UsageEvents events = ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(now - 10000, now);
        String front = null;
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                front = event.getPackageName();
            }
        }
        if (front == null || front.equals(frontPackage)) {
            return;
        }
        frontPackage = front;
        if (front.equals(context.getPackageName()) || !Prefs.getBooleanPref("applocktag", true)
                || AppLockSettings.getInstance().getUsingIndex() == 0
                || Prefs.getStringSetPref("app_unlocked").contains(front)) {
            return;
        }
        for (AppModel app : AppDataManager.getInstance(context).loadInstalledApps()) {
            if (app.getPackageName().equals(front)) {
                Intent intent = new Intent(context, AppLockActivity.class);
                intent.putExtra("locked_package", front);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Implemented by WifiService, which starts and stops this guard.
     */
    public interface Listener {
        void onToggle(String ssid, boolean isOpen);
    }
}
