/*
 * Tests the scrolling service under Robolectric by enabling its accessibility service in secure
 * settings, starting the service with intents and inspecting the swipe gestures that the
 * accessibility shadow records. No gesture finishes on its own: a test calls a dispatch's
 * onCompleted or onCancelled callback, and that is what lets the service send the next swipe or
 * stop. Work is posted to the main looper, so every wait goes through poll. Service state is read
 * back through App.settings() flags such as isScrolling and getServerStarted.
 */
package com.privenex.scrollo.logic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.types.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAccessibilityService.GestureDispatch;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AppServiceTest {
    Application app;
    AppAccessibilityService acc;
    AppService svc;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted so that a start passes its overlay check; startErrors
        // turns it off again to reach the toast path.
        ShadowSettings.setCanDrawOverlays(true);
        // Listing the service's component as enabled makes the accessibility service count as
        // turned on before it is created.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.privenex.scrollo/com.privenex.scrollo.logic.AppAccessibilityService");
        acc = Robolectric.setupService(AppAccessibilityService.class);
    }

    /**
     * Runs up to 250 rounds of 20 ms, about 5 seconds. Each round runs pending main-looper tasks,
     * and the final assert fails the test if the condition never came true.
     */
    static void poll(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * With connected false, onServiceConnected is never called, which is how startErrors reaches
     * the accessibility error screen. A null intent is passed straight through, as on a system
     * restart.
     */
    void start(boolean connected, Intent intent) throws Exception {
        if (connected)
            acc.onServiceConnected();
        svc = Robolectric.buildService(AppService.class).create().get();
        svc.onStartCommand(intent, 0, 1);
    }

    void send(String action) {
        svc.onStartCommand(new Intent(action), 0, 1);
    }

    List<GestureDispatch> gestures() {
        return shadowOf(acc).getGesturesDispatched();
    }

    /**
     * n counts from 1: the method waits until at least n dispatches exist and returns the nth.
     */
    GestureDispatch waitGesture(int n) throws Exception {
        poll(() -> gestures().size() >= n);
        return gestures().get(n - 1);
    }

    /** Finger movement along y (end - start) of the gesture's first stroke. */
    static float dy(GestureDispatch g) {
        // approximate returns flat triples of (fraction, x, y), so a[2] is the first point's y and
        // the last element is the last point's y. For example, a stroke from y=800 to y=300 gives
        // -500.
        float[] a = g.description().getStroke(0).getPath().approximate(0.5f);
        return a[a.length - 1] - a[2];
    }

    /** Started from ACTION_START, down/up scroll with swipes, complete chains, cancel stops, speed reaches the eventor. */
    @Test
    public void scrollsWithGestures() throws Exception {
        start(true, new Intent(AppService.ACTION_START));
        poll(() -> svc.isStarted());
        assertTrue(App.settings().getServerStarted());

        send(AppService.ACTION_SCROLL_DOWN);
        GestureDispatch g = waitGesture(1);
        float d1 = dy(g);
        // A downward scroll moves the finger up, so the stroke's dy is negative.
        assertTrue(d1 < 0);
        poll(() -> App.settings().isScrolling());
        // Completing the first swipe is what chains the second one; at unchanged speed it has the
        // same length, within 0.5 px.
        g.callback().onCompleted(g.description());
        g = waitGesture(2);
        assertEquals(d1, dy(g), 0.5f);

        // At half speed the next swipe is shorter, so its negative dy is greater than d1.
        App.settings().setScrollSpeed(App.settings().getScrollSpeed() / 2);
        g.callback().onCompleted(g.description());
        g = waitGesture(3);
        assertTrue(dy(g) > d1);

        send(AppService.ACTION_SCROLL_UP);
        g = waitGesture(4);
        assertTrue(dy(g) > 0);
        assertTrue(App.settings().isScrolling());
        // The third dispatch is still pending when the direction changes, so it is completed
        // first. Cancelling the fourth then ends scrolling, and no fifth gesture is sent.
        gestures().get(2).callback().onCompleted(g.description());
        g.callback().onCancelled(g.description());
        poll(() -> !App.settings().isScrolling());
        assertEquals(4, gestures().size());
    }

    /** Jump: top/bottom send fast full-length swipes, one after another. */
    @Test
    public void leapsToEdges() throws Exception {
        start(true, new Intent(AppService.ACTION_START));
        poll(() -> svc.isStarted());
        int h = app.getResources().getDisplayMetrics().heightPixels;
        AppService.scrollToTopAction();
        GestureDispatch g = waitGesture(1);
        // A jump stroke spans the full height minus one pixel, from one screen edge to the other.
        assertEquals(h - 1, dy(g), 1);
        // A duration under 100 ms makes the stroke a fast fling rather than a slow swipe.
        assertTrue(g.description().getStroke(0).getDuration() < 100);
        // Completing the first jump triggers a further jump, so a second gesture appears without
        // any new command.
        g.callback().onCompleted(g.description());
        waitGesture(2);
        AppService.scrollToBottomAction();
        g = waitGesture(3);
        assertEquals(1 - h, dy(g), 1);
    }

    static void assertInside(GestureDispatch g, Size screen) {
        float[] a = g.description().getStroke(0).getPath().approximate(0.5f);
        // Steps through the triples and checks each point's x (i + 1) and y (i + 2) against the
        // half-open ranges [0, width) and [0, height).
        for (int i = 0; i < a.length; i += 3) {
            assertTrue(a[i + 1] + " in " + screen.width, a[i + 1] >= 0 && a[i + 1] < screen.width);
            assertTrue(a[i + 2] + " in " + screen.height, a[i + 2] >= 0 && a[i + 2] < screen.height);
        }
    }

    /** After a rotation: the swipes and a jump stay inside the new screen bounds. */
    @Test
    public void followsRotation() throws Exception {
        start(true, new Intent(AppService.ACTION_START));
        poll(() -> svc.isStarted());
        // Both the landscape qualifier and the display rotation are changed. The configuration
        // change is then delivered to the service by hand, and the screen size is read afterwards
        // so the bounds match the rotated display.
        RuntimeEnvironment.setQualifiers("+land");
        shadowOf(((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
                .setRotation(Surface.ROTATION_90);
        svc.onConfigurationChanged(app.getResources().getConfiguration());
        Size screen = DisplayHelper.getScreenSize(app);
        assertTrue(screen.width > screen.height);

        send(AppService.ACTION_SCROLL_DOWN);
        assertInside(waitGesture(1), screen);
        send(AppService.ACTION_SCROLL_UP);
        GestureDispatch g = waitGesture(2);
        assertInside(g, screen);
        // Scrolling is cancelled before the jump so that the third recorded gesture is the jump
        // itself.
        g.callback().onCancelled(g.description());
        poll(() -> !App.settings().isScrolling());
        AppService.scrollToTopAction();
        assertInside(waitGesture(3), screen);
    }

    /** The notification's Exit intent stops scrolling and the service, closes the shade; later commands are ignored. */
    @Test
    public void exitFromNotification() throws Exception {
        start(true, new Intent(AppService.ACTION_START));
        poll(() -> svc.isStarted());
        send(AppService.ACTION_SCROLL_DOWN);
        GestureDispatch g = waitGesture(1);
        // The Exit intent is taken from the PendingIntent behind the notification's first action
        // and delivered directly with a new start id.
        Notification n = NotificationUtil.buildNotification(svc);
        Intent exit = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        svc.onStartCommand(exit, 0, 2);
        poll(() -> shadowOf(svc).isStoppedBySelf());
        assertFalse(svc.isStarted());
        assertFalse(App.settings().getServerStarted());
        assertTrue(shadowOf(acc).getGlobalActionsPerformed()
                .contains(AccessibilityService.GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE));
        // Completing the swipe that was pending before exit must not chain another one, and the
        // static scroll and jump actions are ignored, so the count stays at 1.
        g.callback().onCompleted(g.description());
        AppService.scrollDownAction();
        AppService.scrollToTopAction();
        ShadowLooper.idleMainLooper();
        assertEquals(1, gestures().size());
    }

    /** A null-intent restart restarts when the stored flag is set, else unloads. */
    @Test
    public void recoversFromNullIntent() throws Exception {
        // With the stored started flag unset, a null-intent start stops the service by itself.
        start(true, null);
        poll(() -> shadowOf(svc).isStoppedBySelf());
        assertFalse(svc.isStarted());

        // With the flag set, the same null-intent start brings the service back up.
        App.settings().setServerStarted(true);
        start(true, null);
        poll(() -> svc.isStarted());
    }

    /** Errors: a disconnected accessibility service opens the error screen; no overlay toasts and unloads. */
    @Test
    public void startErrors() throws Exception {
        // Without a connected accessibility service, a start opens MainActivity with the
        // accessibility-error action instead of starting.
        start(false, new Intent(AppService.ACTION_START));
        poll(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(MainActivity.ACTION_ACCESSIBILITY_ERROR, i.getAction());
        assertFalse(svc.isStarted());

        // Without overlay permission the service shows the overlay-permission toast and stops
        // itself.
        ShadowSettings.setCanDrawOverlays(false);
        start(true, new Intent(AppService.ACTION_START));
        poll(() -> shadowOf(svc).isStoppedBySelf());
        assertEquals(app.getString(R.string.perm_msg_enableOverlayPermission), ShadowToast.getTextOfLatestToast());
    }
}
