/*
 * Checks TafReviewManager's prompt rules on a Robolectric MainActivity by reading and rewriting
 * the "rateDialog" preferences to fake earlier prompts. The Play review Task in this build calls
 * its listeners at once, so done runs before requestReview returns and mDone can be asserted
 * straight after.
 */
package com.privenex.taflib.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.privenex.scrollo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TafReviewManagerTest {
    static final long DAY = 24 * 60 * 60 * 1000L;
    int mDone;

    /** First prompt waits the delay from install, then at most five, thirty days apart; a launched flow is logged. */
    @Test
    public void promptRules() {
        Context app = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Sets the install time half a day back, so the default delay is expected not to have
        // passed yet.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .firstInstallTime = now - DAY / 2;
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Runnable done = () -> mDone++;
        TafReviewManager m = new TafReviewManager(activity);
        SharedPreferences prefs = app.getSharedPreferences("rateDialog", Context.MODE_PRIVATE);

        m.preload();
        assertFalse(m.requestReview(activity, done));
        m.setDaysUntilPrompt(0);
        m.preload();
        assertTrue(m.canRequestReview());
        assertTrue(m.requestReview(activity, done));
        assertEquals(1, mDone);
        assertEquals(1, prefs.getLong("prefPromptCount", 0));
        // The prompt time is recorded during the request, after now was read, so it is at least
        // now.
        assertTrue(prefs.getLong("prefPromptTime", 0) >= now);
        assertFalse(m.isBusy());

        // 29 days since the last prompt is inside the 30-day gap, while 31 days is past it.
        prefs.edit().putLong("prefPromptTime", now - 29 * DAY).commit();
        assertFalse(m.requestReview(activity, done));
        prefs.edit().putLong("prefPromptTime", now - 31 * DAY).commit();
        assertTrue(m.requestReview(activity, done));
        assertEquals(2, prefs.getLong("prefPromptCount", 0));
        prefs.edit().putLong("prefPromptTime", now - 31 * DAY).putLong("prefPromptCount", 5).commit();
        // Five prompts is the cap, so even 31 days later the request fails, and mDone staying at 2
        // shows that a refused request does not run done.
        assertFalse(m.requestReview(activity, done));
        assertEquals(2, mDone);
    }
}
