/*
 * IntentService, run by a repeating alarm, that uploads finished Wi-Fi session records and deletes
 * them once the server accepts. Each run reads every record, deletes those without a login time,
 * skips those still missing a logout time, and collects the rest into pendingReports. The
 * collected records go into one JSON report that is posted; they are deleted only when the
 * response's ret is 200. pendingReports is rebuilt on every intent and then read by
 * handleResponse, so both must run in that order within one onHandleIntent call.
 */
package com.zennora;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportService extends IntentService
{
    private ArrayList< WifiBean > pendingReports;

    public ReportService() {
        super("AlarmService");
    }

    public static void scheduleAlarm(Context context)
    {
        // -1 means no fixed hour; the repeat interval is two hours, 7,200,000 ms.
        ReportService.setAlarm(context, -1, 2 * 60 * 60 * 1000L);
    }

    private static void setAlarm(Context context, int hourOfDay, long interval) {
        Intent intent=new Intent(context,ReportService.class);

        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so
        // scheduling again replaces the existing alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am= (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int currentHour = calendar.get( Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        // With hourOfDay at -1 the target stays at the current time, so the target minute equals
        // the current minute and the else branch below runs.
        if (hourOfDay >= 0) {
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, 0);
        }
        int currentMinuteOfDay = currentHour * 60 + currentMinute;
        int targetMinuteOfDay = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // A fixed hour already past today moves forward by the interval in whole hours; for
        // example, hourOfDay 8 at 10:15 with a two-hour interval gives 8:00 plus 2 hours, 10:00.
        // Otherwise 30 seconds are added.
        if (targetMinuteOfDay < currentMinuteOfDay) {
            // Integer division drops partial hours: a 90-minute interval adds only 1 hour.
            calendar.add(Calendar.HOUR, (int)(interval / (1000 * 60 * 60)));
        } else {
            calendar.add(Calendar.SECOND, 30);
        }
        //next alarm
        if (interval <= 0) {
            // An interval of zero or less gives a single alarm at the computed time.
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        } else {
            // The first alarm fires one interval after the computed time; when scheduled from
            // scheduleAlarm that is two hours and 30 seconds from now.
            am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + interval, interval, pendingIntent);
        }
    }

    private void handleResponse(String response)
    {
        try
        {
            JSONObject jsonObj = new JSONObject(response);

            int ret = jsonObj.getInt("ret");

            // Any other ret, or a missing one (getInt then throws JSONException), leaves the
            // records in place for the next run.
            if (ret == 200)
            {
                LogUtil.logDebug("post success");

                for (int i = 0; i < pendingReports.size(); i++)
                    WifiRecordDao.getInstance(this).deleteById(pendingReports.get(i).getId());
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        pendingReports = new ArrayList< WifiBean >();

        LogUtil.logDebug(("test---心跳-"));

        ArrayList< WifiBean > allWifiRecords = WifiRecordDao.getInstance(this).queryAll();

        if (allWifiRecords != null && allWifiRecords.size() != 0)
            for (WifiBean wifiRecord : allWifiRecords)
            {
                // Records without a login time are deleted at once and never sent.
                if (wifiRecord.getLoginTime() == null || TextUtils.isEmpty(wifiRecord.getLoginTime()))
                    WifiRecordDao.getInstance(this).deleteById(wifiRecord.getId());
                else if (wifiRecord.getLogoutTime() == null || TextUtils.isEmpty(wifiRecord.getLogoutTime()))
                    continue;
                else
                    pendingReports.add(wifiRecord);
            }

        // When nothing is ready to send, no request is made.
        if (pendingReports == null || pendingReports.size() == 0)
            return;

        JSONObject reportJsonObject = TrafficReportBuilder.buildTrafficReport(this, pendingReports);

        LogUtil.logDebug("json:  " + reportJsonObject.toString());

        String result = HttpClient.doPost("https://report.example/wifi/report", reportJsonObject.toString(), "wifi:report:key");

        LogUtil.logDebug("result:  "+result);

        // A null or empty response leaves all collected records in place for the next alarm.
        if (result == null || TextUtils.isEmpty(result))
            return;

        handleResponse(result);
    }
}
