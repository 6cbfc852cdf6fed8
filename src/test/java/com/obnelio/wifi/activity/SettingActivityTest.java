/*
 * Drives the settings screen against the server from StandInServer.shared(), whose latestVersion
 * decides what the update check reports. The tests cover rows that start other activities or the
 * store, the update check's dialog, snackbar or failure message, the row that stops and restarts
 * WifiService, and Facebook and Google sign-in and logout. Sign-in results are fed back through
 * receiveResult with the resultForTest helpers, and the outcome is read from Prefs and from the
 * visibility of ft and fv. start() sets latestVersion to 1 before each new activity is built.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.obnelio.wifi.R;
import com.obnelio.wifi.login.MyWifiActivity;
import com.zennora.UpdateDialog;
import com.zennora.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private StandInServer server;
    private SettingActivity activity;

    @Before
    public void start() throws Exception {
        server = StandInServer.shared();
        // At 1 the update check reports the app as current; updateCheckOffersANewerVersion raises
        // it to 2.
        server.latestVersion = 1;
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so each call sees only the intent
     * from its own click; it gives null, and this line throws, if the click started nothing.
     */
    private String opened(int row) {
        activity.findViewById(row).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Null when no snackbar text view is in the activity's views, so ServerWait.until can poll it.
     */
    private String snackbar() {
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void showsVersionAndOpensEachScreenAndTheStore() {
        assertEquals("Version 1.0", ((TextView) activity.findViewById(R.id.gl)).getText().toString());
        assertEquals(TermsActivity.class.getName(), opened(R.id.gm));
        assertEquals(AboutActivity.class.getName(), opened(R.id.dc));
        assertEquals(FeedbackActivity.class.getName(), opened(R.id.gq));
        assertEquals(MyWifiActivity.class.getName(), opened(R.id.fz));

        ((RatingBar) activity.findViewById(R.id.g4)).setRating(5);
        // Setting a rating of 5 starts the store intent alone, with no click.
        assertEquals("market://details?id=com.obnelio.wifi", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.g9).performClick();
        assertEquals("market://details?id=com.obnelio.wifi", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutAnAppStoreTheStoreLinkLeavesTheSettingsOpen() {
        // With checkActivities(true) Robolectric throws ActivityNotFoundException for an intent
        // nothing can handle; the activity must catch it and stay open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.g9).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void updateCheckOffersANewerVersion() throws Exception {
        // 2 is above 1, so the check ends in an UpdateDialog rather than a snackbar.
        server.latestVersion = 2;
        activity.findViewById(R.id.gi).performClick();
        // The check answers off the main thread, so the test polls until the dialog shows.
        ServerWait.until(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // l6 in the dialog both opens the store page and dismisses the dialog.
        dialog.findViewById(R.id.l6).performClick();
        assertEquals("market://details?id=com.obnelio.wifi", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void updateCheckSaysLatestWhenTheServerHasThisVersion() throws Exception {
        activity.findViewById(R.id.gi).performClick();
        ServerWait.until(() -> snackbar() != null);
        assertEquals(activity.getString(R.string.j4), snackbar());
        // When the versions match, only the snackbar appears and no dialog is created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateCheckReportsAFailureWithoutServer() throws Exception {
        // With no server answering, the check ends in the fn message.
        ServerWait.unreachable();
        activity.findViewById(R.id.gi).performClick();
        ServerWait.until(() -> snackbar() != null);
        assertEquals(activity.getString(R.string.fn), snackbar());
    }

    @Test
    public void shortcutRowRestartsTheService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clears earlier service starts so the started service checked below comes from this
        // click.
        app.clearStartedServices();
        activity.findViewById(R.id.gg).performClick();
        // WifiService is first stopped and then started again.
        assertEquals("com.obnelio.wifi.service.WifiService", app.getNextStoppedService().getComponent().getClassName());
        assertEquals("com.obnelio.wifi.service.WifiService", app.getNextStartedService().getComponent().getClassName());
        assertEquals("News shortcut icon has been created", ShadowToast.getTextOfLatestToast());
    }

    /** Clicks a button of the sign-in dialog and returns the sign-in screen it asked for. */
    private ShadowActivity.IntentForResult signInWith(int button) {
        // ft opens the sign-in dialog; the button then chooses the provider.
        activity.findViewById(R.id.ft).performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        // The request is returned, not answered, so each test picks the result it sends back.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * fw opens a confirm dialog, and its l7 button logs out.
     */
    private void logOut() {
        activity.findViewById(R.id.fw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.l7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // With a null default, "" shows the email key was written over, not removed.
        assertEquals("", Prefs.getStringPref("login_email_id", null));
        // The default is true, so this passes only if false was stored.
        assertFalse(Prefs.getBooleanPref("login_google_facebook_whatsapp", true));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ft).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fv).getVisibility());
    }

    @Test
    public void facebookSignInShowsTheAccountAndLogoutClearsIt() {
        ShadowActivity.IntentForResult login = signInWith(R.id.l6);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, LoginManager.resultForTest("1001", "Ann Lee"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1001", Prefs.getStringPref("login_email_id", null));
        // Facebook sign-in stores login_type 1, Google stores 2, and the text in fy is the name
        // sent back.
        assertEquals(1, Prefs.getIntPref("login_type", 0));
        assertEquals("Ann Lee", ((TextView) activity.findViewById(R.id.fy)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fv).getVisibility());
        // A good sign-in shows no snackbar.
        assertNull(snackbar());
        logOut();
    }

    @Test
    public void googleSignInStoresTheEmailAndLogoutClearsIt() {
        ShadowActivity.IntentForResult signIn = signInWith(R.id.l7);
        // The Google sign-in screen is started with request code 0.
        assertEquals(0, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Auth.GoogleSignInApi.resultForTest("ann@example.com"));

        // No idle is needed here: the Google result has stored the email and filled fy right after
        // receiveResult.
        assertEquals("ann@example.com", Prefs.getStringPref("login_email_id", null));
        assertEquals(2, Prefs.getIntPref("login_type", 0));
        assertEquals("ann@example.com", ((TextView) activity.findViewById(R.id.fy)).getText().toString());
        logOut();
    }

    @Test
    public void cancelledSignInStoresNothingAndSaysItFailed() {
        ShadowActivity.IntentForResult signIn = signInWith(R.id.l7);
        // A cancelled result with no data intent.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        // A cancelled sign-in shows the hd message.
        assertEquals(activity.getString(R.string.hd), snackbar());
        // The default is false, so this fails if the flag was set to true.
        assertFalse(Prefs.getBooleanPref("login_google_facebook_whatsapp", false));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ft).getVisibility());
    }
}
