/*
 * Tests RunningAppsManager and RecentAppsManager together. The running manager posts on the main
 * looper's handler and notifies both the test and the recent-apps manager as listeners. setUp
 * registers a main activity for each fake package and gives "l" the home category, so the managers
 * can tell real activities and the launcher apart. open reports each package as the foreground
 * app, then idles the looper to deliver the posted notifications.
 */
package com.privenex.taflib.managers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentAppsManagerTest implements RunningAppsManager.RunningAppsListener {
    Context mContext = RuntimeEnvironment.getApplication();
    RunningAppsManager mRunning = new RunningAppsManager(new Handler(Looper.getMainLooper()));
    RecentAppsManager mRecent = new RecentAppsManager();
    List<String> mSeen = new ArrayList<>();

    @Override
    public void onRunningAppChanged(String newApp) {
        mSeen.add(newApp);
    }

    @Override
    public void onClassNameChanged(String newClassName) {
    }

    @Before
    public void setUp() {
        // "x" and "com.android.systemui" are deliberately not registered, so the tests can show
        // how unregistered packages are handled.
        for (String p : "a b c l p1 p2 p3 p4 p5 p6 p7 p8 p9".split(" ")) {
            ComponentName c = new ComponentName(p, p + ".Main");
            shadowOf(mContext.getPackageManager()).addActivityIfNotPresent(c);
            IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
            // "l" is given the home category, making it the launcher that the recent order skips.
            f.addCategory(p.equals("l") ? Intent.CATEGORY_HOME : Intent.CATEGORY_LAUNCHER);
            shadowOf(mContext.getPackageManager()).addIntentFilterForActivity(c, f);
        }
        mRunning.addListener(this);
        mRunning.addListener(mRecent);
        mRecent.start(mContext);
    }

    private void open(String... pkgs) {
        for (String p : pkgs) mRunning.updateCurrentRunningApp(p, p + ".Main");
        ShadowLooper.idleMainLooper();
    }

    /** Running app changes reach listeners once per package, only while started and for real activities. */
    @Test
    public void runningAppChanges() {
        // Reported before start, so it is ignored.
        open("a");
        mRunning.start();
        // The repeated "b" is notified once, and "x" is refused because it has no activity. System
        // UI is accepted even though it is not registered.
        open("a", "b", "b", "x", "com.android.systemui");
        mRunning.stop();
        open("c");
        assertEquals("[a, b, com.android.systemui]", mSeen.toString());
    }

    /** Recent order follows switching, previous/next wrap and skip the launcher. */
    @Test
    public void recentOrder() {
        mRunning.start();
        open("a", "b", "l", "c");
        // With "a", "b" and "c" kept and "c" current, next wraps to the oldest entry "a"; "l"
        // never enters the list.
        assertEquals("a", mRecent.getNextApp());
        assertEquals("b", mRecent.moveToPreviousApp());
        assertEquals("a", mRecent.moveToPreviousApp());
        // From "a", previous wraps round to "c" and next gives "b".
        assertEquals("c", mRecent.getPreviousApp());
        assertEquals("b", mRecent.getNextApp());
        mRecent.clear();
        open("l");
        // After clear, a switch to the launcher is the only entry, so getNextApp returns it.
        assertEquals("l", mRecent.getNextApp());
    }

    /** The list keeps eight apps, dropping the first beyond that. */
    @Test
    public void keepsEight() {
        mRunning.start();
        open("p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9");
        // Of nine apps only p2 to p9 are kept, with p9 current, so next wraps to p2.
        assertEquals("p2", mRecent.getNextApp());
    }
}
