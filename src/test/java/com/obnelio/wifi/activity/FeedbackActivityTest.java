/*
 * Drives the feedback screen in Robolectric: the character counter under the text field,
 * submitting to the server set up by StandInServer.shared(), the failure path when
 * ServerWait.unreachable() sends HTTP to a closed port, blank input, and closing by a right swipe.
 * Each test gets a new activity from start(). Submits finish off the main thread, so those tests
 * poll with ServerWait.until, which keeps idling the main looper until the activity is finishing.
 */
package com.obnelio.wifi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obnelio.wifi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.SettingsRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private FeedbackActivity activity;

    @Before
    public void start() throws Exception {
        // Called before the activity is built so its HTTP reaches this server; it also undoes an
        // unreachable() left by an earlier test.
        StandInServer.shared();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
    }

    /**
     * setText replaces the whole text at once and fires the text watchers at once, so the counter
     * can be checked with no looper idle.
     */
    private void type(String text) {
        ((EditText) activity.findViewById(R.id.fg)).setText(text);
    }

    @Test
    public void typingCountsDownFrom400() {
        TextView counter = activity.findViewById(R.id.fh);
        assertEquals("400 characters left", counter.getText().toString());
        type("The map is slow");
        // "The map is slow" has 15 characters, so the counter goes from 400 to 400 - 15 = 385.
        assertEquals("385 characters left", counter.getText().toString());
    }

    @Test
    public void submitStoresTheFeedbackThanksAndCloses() throws Exception {
        // SettingsRoutes.feedback is shared across tests, so the new entry is read at the old size
        // rather than at index 0.
        int before = SettingsRoutes.feedback.size();
        // Two leading spaces and one trailing space, so the stored content checks that the text is
        // trimmed before sending.
        type("  The map is slow ");
        activity.findViewById(R.id.fi).performClick();
        ServerWait.until(() -> activity.isFinishing());

        JsonObject sent = SettingsRoutes.feedback.get(before);
        assertEquals("The map is slow", sent.get("content").getAsString());
        assertEquals("com.obnelio.wifi", sent.get("pack_name").getAsString());
        assertEquals(1, sent.get("pack_ver").getAsInt());
        // The thanks toast has its own view, so its text is read from the ni TextView and not
        // through getTextOfLatestToast.
        TextView thanks = ShadowToast.getLatestToast().getView().findViewById(R.id.ni);
        assertEquals(activity.getString(R.string.hf), thanks.getText().toString());
    }

    @Test
    public void submitWithoutServerSaysItFailedAndCloses() throws Exception {
        ServerWait.unreachable();
        type("The map is slow");
        activity.findViewById(R.id.fi).performClick();
        // Even when the request fails, the activity still closes, and the toast shows the hd
        // string.
        ServerWait.until(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.hd), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void blankFeedbackIsNotSent() throws Exception {
        int before = SettingsRoutes.feedback.size();
        type("   ");
        activity.findViewById(R.id.fi).performClick();
        // The sleep and idle give any send time to start and report back before the check that
        // nothing was stored and the screen stayed open.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, SettingsRoutes.feedback.size());
        assertFalse(activity.isFinishing());
    }

    /**
     * A down, move and up at the same height, moved right by distance; the 500 ms idle lets any
     * snap-back or closing animation finish.
     */
    private void swipeRight(float distance) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10 + distance, 310, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10 + distance, 310, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void swipingRightPastAFifthOfTheWidthCloses() {
        float width = activity.getResources().getDisplayMetrics().widthPixels;
        // A sixth of the width is below a fifth: on a 1000 px screen, 166 px against 200 px, so
        // the content slides back to x 0.
        swipeRight(width / 6);
        assertFalse(activity.isFinishing());
        assertEquals(0, activity.findViewById(android.R.id.content).getX(), 0);
        // A quarter, 250 px on that screen, is past the 200 px mark, so the activity finishes.
        swipeRight(width / 4);
        assertTrue(activity.isFinishing());
    }
}
