/*
 * Dialog asking the user to grant usage access, with a static check that decides whether to show
 * it. shouldShow is true only on API 21 or later, when a usage access settings screen exists,
 * stats cannot yet be read, and more than 15 minutes have passed since the dialog was last
 * constructed. The constructor stores that time in preferences, so merely building the dialog
 * starts the 15-minute wait, even if it is never shown. The positive button opens the system usage
 * access settings and closes the dialog.
 */
package com.zennora;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obnelio.wifi.R;

import java.util.List;

public class UsageStatsDialog extends Dialog
{
    private TextView positiveButton;

    private TextView negativeButton;

    private static String showTimesKey = "user_stas_dialog_show_times";

    /**
     * Holds the time in milliseconds at which the dialog was last constructed; it reads as 0 when
     * it was never set.
     */
    private static String lastTimeKey = "user_stas_dialog_last_time";

    public UsageStatsDialog( Context context )
    {
        super( context,R.style.ew );

        initView();

        Prefs.setLongPref(lastTimeKey, System.currentTimeMillis());
    }

    private void initView()
    {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.c7, null);

        positiveButton = (TextView)rootView.findViewById(R.id.l7);

        negativeButton = (TextView)rootView.findViewById(R.id.l6);

        positiveButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        openUsageAccessSettings();

                        UsageStatsDialog.this.dismiss();
                    }
                }
        );

        negativeButton.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        UsageStatsDialog.this.dismiss();
                    }
                }
        );

        super.setContentView(rootView);
    }

    public static boolean shouldShow( Context context )
    {
        boolean canShow = false;

        LogUtil.logDebug("canShow");

        // The version check runs first because both helpers use API 21 classes; the && stops
        // before calling them on older releases.
        if (Build.VERSION.SDK_INT >= 21 && hasUsageAccessSettings() && !hasUsageStats())
        {
            LogUtil.logDebug("can show");

            long lastTime = Prefs.getLongPref(lastTimeKey,0);

            long now = System.currentTimeMillis();
            // With no stored time, lastTime is 0 and the gap spans the whole epoch, so the first
            // check passes. Example: last time 10:00, now 10:16 gives 16 minutes, over 900,000 ms,
            // so the dialog can show; at exactly 10:15 it cannot, because the test is strict.
            canShow = now - lastTime > 15 * 60 * 1000;

            LogUtil.logDebug((now-lastTime<15*60*1000));
        }

        return canShow;
    }

    @SuppressLint("NewApi")
    private static boolean hasUsageAccessSettings()
    {
        boolean hasUsageStatsAccessSetting = false;

        // see if the phone supports usage stats (required for stats)
        try
        {
            PackageManager pm = AppContext.getAppContext().getPackageManager();
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // At least one activity that handles the usage access settings action means the screen
            // exists; any exception counts as not supported.
            List< ResolveInfo > list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            hasUsageStatsAccessSetting = list.size() > 0;
        } catch (Exception e)
        {
            hasUsageStatsAccessSetting = false;

        }

        return hasUsageStatsAccessSetting;
    }

    @SuppressLint("NewApi")
    static boolean hasUsageStats()
    {
        boolean hasUsageStats = false;

        // test if we can actually access stats (requires manual enabling of usage stats for our App)
        try
        {
            long now = System.currentTimeMillis();
            UsageStatsManager usageStatsManager;
            // "usagestats" is the value of Context.USAGE_STATS_SERVICE.
            usageStatsManager = (UsageStatsManager)AppContext.getAppContext().getSystemService("usagestats");
            // Queries from epoch 0 to now; without granted access the list comes back empty, which
            // counts as no access.
            List< UsageStats > stats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0,now);

            if (stats != null && !stats.isEmpty())
            {
                hasUsageStats = true;
            }
        } catch (Exception e)
        {
            hasUsageStats = false;
        }

        return hasUsageStats;
    }

    private void openUsageAccessSettings(){
        try {
            LogUtil.logDebugWithTag("StatsModule", "startActivityForResult");
            Intent startIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);

            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity; NO_HISTORY keeps the settings screen out of the back
            // stack once the user leaves it.
            startIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            AppContext.getAppContext().startActivity(startIntent);
        } catch (Exception e) {
            LogUtil.logErrorWithTag("csc", "exception" + e);
            e.printStackTrace();
            // A failed launch is recorded by setting the accessLock preference to true.
            Prefs.setBooleanPref("accessLock", true);
        }
    }
}
