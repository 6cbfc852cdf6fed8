/*
 * Drives AppLockActivity and AppLockSettingActivity through their own widgets under Robolectric:
 * PIN digits are clicked by button text, patterns are touch events on a LockView, and list rows
 * are clicked by position. Results are read back from status text, panel visibility,
 * AppLockSettings, Prefs and the apps that AppDataManager has stored. setUp registers three
 * launcher apps so every list has known content, and grantUsageAccess lets a test take the path
 * where usage access is present. The last test starts ScreenStateManager and feeds it foreground
 * events to check when the lock screen is launched.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelio.wifi.R;
import com.obnelio.wifi.bean.AppModel;
import com.obnelio.wifi.view.LockView;
import com.zennora.AppDataManager;
import com.zennora.AppLockSettings;
import com.zennora.Prefs;
import com.zennora.ScreenStateManager;
import com.zennora.ThreadUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppLockActivityTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Makes every AsyncTask run at once on the calling thread, so work the activity starts
        // this way is finished when the test looks; writes handed to other threads still need
        // storedPackages.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        launcherApp("com.android.mms", "Messages");
        launcherApp("com.example.notes", "Notes");
        launcherApp("com.example.maps", "Maps");
    }

    /**
     * Adds a launcher activity for the package to the shadow package manager; the label comes from
     * nonLocalizedLabel, so no resources are needed.
     */
    private void launcherApp(String pkg, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), info);
    }

    /**
     * Makes the usage access settings screen resolvable and adds one usage record for
     * com.android.mms; the dialog test leaves this out so it reaches the path without access.
     */
    private void grantUsageAccess() {
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "UsageAccess";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), settings);
        shadowOf(app.getSystemService(UsageStatsManager.class)).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.android.mms")
                        .setFirstTimeStamp(1).setLastTimeStamp(2).build());
    }

    private static Activity open(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Runs the main-looper work queued during setup, so any changes the activity posts are
        // done before the test reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Searches the view tree depth-first and returns the first button whose text equals the given
     * text, or null.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void enterPin(Activity activity, String pin) {
        for (char digit : pin.toCharArray()) {
            // A digit with no matching button gives null here, and the click then throws a
            // NullPointerException.
            findButton(activity.findViewById(R.id.q4), String.valueOf(digit)).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void drawPattern(Activity activity, int... dots) {
        // Runs queued main-looper work first, so changes posted by an earlier step are done before
        // drawing starts.
        shadowOf(Looper.getMainLooper()).idle();
        LockView lockView = (LockView) activity.findViewById(R.id.q5);
        for (int i = 0; i < dots.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // Dots are numbered 0 to 8 row by row on a 3 × 3 grid, and each touch lands at a
            // cell's centre: dot 5 is column 2, row 1, so x = width × 5/6 and y = height × 3/6.
            float x = lockView.getWidth() * (dots[i] % 3 * 2 + 1) / 6f;
            float y = lockView.getHeight() * (dots[i] / 3 * 2 + 1) / 6f;
            lockView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
            // The up event goes at the last dot's point, after its move, so the gesture ends
            // there.
            if (i == dots.length - 1) {
                lockView.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    private static String status(Activity activity) {
        return ((TextView) activity.findViewById(R.id.q2)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Waits for the locked-app writes that the activity hands to other threads. */
    private static ArrayList<String> storedPackages(int expected) throws Exception {
        // Posts a countdown through ThreadUtils.runSerially and waits up to five seconds for it to
        // run; the await's result is ignored, so a timeout passes silently.
        CountDownLatch serial = new CountDownLatch(1);
        ThreadUtils.runSerially(serial::countDown);
        serial.await(5, TimeUnit.SECONDS);
        ArrayList<String> packages = new ArrayList<String>();
        // Reads up to 50 times, 100 ms apart after the first read, and stops once the count
        // matches; after about 4.9 s it returns the last read as it is, and the caller's
        // assertions report any mismatch.
        for (int tries = 0; tries < 50 && packages.size() != expected; tries++) {
            Thread.sleep(tries == 0 ? 0 : 100);
            packages.clear();
            for (AppModel model : AppDataManager.getInstance(RuntimeEnvironment.getApplication()).loadInstalledApps()) {
                packages.add(model.getPackageName());
            }
        }
        return packages;
    }

    private Activity openUnlocked() {
        // A stored PIN with using index 1 makes the activity ask for verification, so enterPin
        // below unlocks it; the first test shows that setting a PIN gives this index.
        AppLockSettings.getInstance().setPinPassword("1234");
        AppLockSettings.getInstance().setUsingIndex(1);
        Prefs.setBooleanPref("isaccess", false);
        grantUsageAccess();
        Activity activity = open(AppLockActivity.class);
        enterPin(activity, "1234");
        return activity;
    }

    @Test
    public void pinIsSetTwiceAMismatchAsksAgainAndTheNextVisitMustVerifyIt() {
        grantUsageAccess();
        Activity first = open(AppLockActivity.class);
        // The first entry asks for a repeat; 4321 differs, so the activity shows R.string.g3, and
        // the next two matching entries start over and store 1234.
        enterPin(first, "1234");
        assertEquals(first.getString(R.string.gk), status(first));
        enterPin(first, "4321");
        assertEquals(first.getString(R.string.g3), status(first));
        enterPin(first, "1234");
        enterPin(first, "1234");
        assertEquals("1234", AppLockSettings.getInstance().getPinPassword());
        assertEquals(1, AppLockSettings.getInstance().getUsingIndex());
        assertTrue(shown(first, R.id.dn));

        // A fresh activity reads the stored PIN: a wrong one shows R.id.dt, while the right one
        // shows R.id.dz and hides R.id.dt.
        Activity later = open(AppLockActivity.class);
        assertEquals(later.getString(R.string.f1), status(later));
        enterPin(later, "4321");
        assertTrue(shown(later, R.id.dt));
        enterPin(later, "1234");
        assertTrue(shown(later, R.id.dz));
        assertEquals(View.GONE, later.findViewById(R.id.dt).getVisibility());
        // The chooser, left without OK on the first visit, shows again after the PIN.
        assertTrue(later.findViewById(R.id.dr).isShown() && later.findViewById(R.id.dr).getHeight() > 0);
    }

    @Test
    public void patternIsSetTwiceAMismatchAsksAgainAndTheNextVisitMustVerifyIt() {
        grantUsageAccess();
        Activity first = open(AppLockActivity.class);
        first.findViewById(R.id.q3).performClick();
        assertTrue(shown(first, R.id.q5));
        // Dots 0, 1, 2, 5 run along the top row and then one step down on the right; the stored
        // text is the dot numbers joined as 0125, and the using index becomes 2.
        drawPattern(first, 0, 1, 2, 5);
        assertEquals(first.getString(R.string.d4), status(first));
        // 0, 4, 8 is the diagonal and does not match the first pattern.
        drawPattern(first, 0, 4, 8);
        assertEquals(first.getString(R.string.e5), status(first));
        drawPattern(first, 0, 1, 2, 5);
        drawPattern(first, 0, 1, 2, 5);
        assertEquals("0125", AppLockSettings.getInstance().getPatternPassword());
        assertEquals(2, AppLockSettings.getInstance().getUsingIndex());

        Activity later = open(AppLockActivity.class);
        assertEquals(later.getString(R.string.gg), status(later));
        drawPattern(later, 0, 4, 8);
        assertTrue(shown(later, R.id.dt));
        drawPattern(later, 0, 1, 2, 5);
        assertTrue(shown(later, R.id.dz));
    }

    @Test
    public void firstRunGuidePreselectsTheListedAppsAndStoresTheChoice() throws Exception {
        grantUsageAccess();
        Activity activity = open(AppLockActivity.class);
        enterPin(activity, "1234");
        enterPin(activity, "1234");
        assertTrue(shown(activity, R.id.dn));
        ListView guide = (ListView) activity.findViewById(R.id.dr);
        // Messages, preselected by R.array.a, comes before the others: Maps, Notes.
        assertEquals("Messages", guide.getAdapter().getItem(0));
        // Row 2 is Notes; clicking it adds Notes to the preselected Messages, so two apps are
        // shown and stored.
        guide.performItemClick(guide.getAdapter().getView(2, null, guide), 2, 2);
        activity.findViewById(R.id.ds).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shown(activity, R.id.dz));
        // The count shown is the number of chosen apps followed by R.string.cd.
        assertEquals("2 " + activity.getString(R.string.cd), ((TextView) activity.findViewById(R.id.e3)).getText().toString());
        ArrayList<String> stored = storedPackages(2);
        assertTrue(stored.contains("com.android.mms"));
        assertTrue(stored.contains("com.example.notes"));
    }

    @Test
    public void tappingAnAppMovesItBetweenLockedAndUnlockedAndStoresItOnce() throws Exception {
        AppModel messages = new AppModel();
        messages.setPackageName("com.android.mms");
        messages.setLabel("Messages");
        // Messages is stored as locked before the activity opens, which places it in the first
        // section.
        AppDataManager.getInstance(app).addApp(messages);
        Activity activity = openUnlocked();
        ListView list = (ListView) activity.findViewById(R.id.e4);
        // Header, Messages, header, Maps, Notes and this app (its launcher activity).
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("Maps", ((AppModel) list.getAdapter().getItem(3)).getLabel());
        // Maps at row 3 is locked first; Messages is still at row 1 afterwards, so the second
        // click unlocks it and leaves Maps as the only locked app.
        list.performItemClick(null, 3, 3);
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Maps", ((AppModel) list.getAdapter().getItem(1)).getLabel());
        assertEquals(activity.getString(R.string.gb), list.getAdapter().getItem(2));
        ArrayList<String> stored = storedPackages(1);
        assertEquals("[com.example.maps]", stored.toString());
        // Adding the already stored Maps again still leaves one record, so a duplicate is not
        // stored twice.
        AppDataManager.getInstance(app).addApp((AppModel) list.getAdapter().getItem(1));
        assertEquals(1, AppDataManager.getInstance(app).loadInstalledApps().size());
    }

    @Test
    public void searchFiltersTheAppsByLabel() {
        Activity activity = openUnlocked();
        activity.findViewById(R.id.dy).performClick();
        assertTrue(shown(activity, R.id.dj));
        EditText search = (EditText) activity.findViewById(R.id.e7);
        // "es" appears in Messages and Notes but not in Maps, so two results remain; "zz" matches
        // nothing, and the results list is then hidden.
        search.setText("es");
        ListView results = (ListView) activity.findViewById(R.id.dm);
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Messages", results.getAdapter().getItem(0));
        search.setText("zz");
        assertTrue(shown(activity, R.id.dl));
        assertEquals(View.GONE, results.getVisibility());
    }

    @Test
    public void withoutUsageAccessTheDialogLeadsToTheUsageAccessSettings() {
        // No usage access is granted here, so opening the activity shows the dialog at once.
        Activity activity = open(AppLockActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.l7).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void settingsTurnTheLockOffAndOnAndReplaceThePin() {
        Activity settings = open(AppLockSettingActivity.class);
        // The first click flips the lock, which is checked through R.string.ci in the unlocked
        // activity; the second click flips it back and leaves applocktag true.
        settings.findViewById(R.id.lock_setting_on).performClick();
        Activity lock = openUnlocked();
        assertEquals(lock.getString(R.string.ci), ((TextView) lock.findViewById(R.id.e2)).getText().toString());
        settings.findViewById(R.id.lock_setting_on).performClick();
        assertTrue(Prefs.getBooleanPref("applocktag", false));

        settings.findViewById(R.id.lock_setting_change).performClick();
        assertEquals(AppLockActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The reopened activity starts at R.string.g3 rather than at the verify prompt, and two
        // entries of 5678 replace the PIN.
        Activity again = open(AppLockActivity.class);
        assertEquals(again.getString(R.string.g3), status(again));
        enterPin(again, "5678");
        enterPin(again, "5678");
        assertEquals("5678", AppLockSettings.getInstance().getPinPassword());
    }

    @Test
    public void guardOpensTheLockForALockedAppInFrontAndLetsItThroughOnceVerified() {
        AppModel maps = new AppModel();
        maps.setPackageName("com.example.maps");
        maps.setLabel("Maps");
        AppDataManager.getInstance(app).addApp(maps);
        AppLockSettings.getInstance().setPinPassword("1234");
        AppLockSettings.getInstance().setUsingIndex(1);
        grantUsageAccess();
        ScreenStateManager.getInstance(app).start();
        ShadowUsageStatsManager usage = shadowOf(app.getSystemService(UsageStatsManager.class));
        // Event times are one millisecond in the past, so they fall before the current clock;
        // Notes is not locked, so a second of looper time starts nothing.
        usage.addEvent("com.example.notes", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // idleFor advances the main looper clock by one second and runs whatever falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        usage.addEvent("com.example.maps", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // For the locked Maps, the guard starts the lock activity and names the package in the
        // locked_package extra.
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.example.maps", lock.getStringExtra("locked_package"));
        // Built from the guard's intent, the activity finishes after the correct PIN and records
        // Maps in app_unlocked.
        Activity activity = Robolectric.buildActivity(AppLockActivity.class, lock).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        enterPin(activity, "1234");
        assertTrue(activity.isFinishing());
        assertTrue(Prefs.getStringSetPref("app_unlocked").contains("com.example.maps"));

        // The app's own package coming to the front, and then Maps again, starts nothing, because
        // Maps stays in app_unlocked.
        usage.addEvent(app.getPackageName(), System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        usage.addEvent("com.example.maps", System.currentTimeMillis() - 1, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The manager is a shared instance, so it is stopped before the next test runs.
        ScreenStateManager.getInstance(app).stop();
    }
}
