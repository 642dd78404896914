/*
 * Robolectric tests exercise the floating scroll widget through the real services. setUp marks the
 * accessibility service as enabled, creates it and connects it, allows overlays, and stores a
 * position and a pinned transparency. It then starts AppService, which shows the Widget singleton.
 * The first view added to the shadow window manager is taken as the widget root, whose layout
 * params hold the on-screen position, and its first child is taken as the panel. Tests drive
 * touches, clicks and settings writes, idling the main looper so posted updates run before each
 * check.
 */
package com.privenex.scrollo.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.logic.AppAccessibilityService;
import com.privenex.scrollo.logic.AppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * The connected service; its shadow records the gestures the widget dispatches.
     */
    private AppAccessibilityService mAcc;
    private View mPanel;
    private ViewGroup mRoot;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Lists the service's component, in package/class form, in the enabled-services setting,
        // so a check of enabled services finds it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.privenex.scrollo/com.privenex.scrollo.logic.AppAccessibilityService");
        mAcc = Robolectric.setupService(AppAccessibilityService.class);
        // Called by reflection because onServiceConnected is protected in AccessibilityService and
        // this test sits in another package.
        ReflectionHelpers.callInstanceMethod(mAcc, "onServiceConnected");
        ShadowSettings.setCanDrawOverlays(true);
        App.settings().setWidgetPos(new Point(100, 200));
        // Read when the widget pins; the drag test expects a pinned alpha of 0.7 for this value.
        App.settings().setPinnedWidgetTransparency(10);
        Robolectric.buildService(AppService.class, new Intent(app, AppService.class)
                .setAction(AppService.ACTION_START)).create().startCommand(0, 1);
        // poll allows up to 750 rounds of 20 ms for the service to show the widget.
        poll(() -> Widget.i().isShowing());
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Index 0 is expected to be the widget's root, as the widget is the only view added here.
        mRoot = (ViewGroup) wm.getViews().get(0);
        mPanel = mRoot.getChildAt(0);
    }

    /** Shown at the stored position, dragged, pinned left on a near-edge drop, tap restores, pin() to the right, stop stores the position. */
    @Test
    public void dragPinRestoreAndStore() throws Exception {
        assertPos(100, 200);
        View handle = mPanel.findViewById(R.id.widget_handle);
        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        touch(handle, MotionEvent.ACTION_MOVE, 20, 30);
        touch(handle, MotionEvent.ACTION_UP, 20, 30);
        // A drag of 20 and 30 moves the window from 100,200 to 120,230; the panel stays in place
        // because it is not near an edge.
        assertPos(120, 230);
        assertSame(mPanel, mRoot.getChildAt(0));

        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // Moving 115 px left from x 120 would leave x at 5, near the left edge, so the widget pins
        // there: x becomes 0 and the panel is swapped for another view.
        touch(handle, MotionEvent.ACTION_UP, -115, 0);
        View pinned = mRoot.getChildAt(0);
        assertNotSame(mPanel, pinned);
        assertPos(0, 230);
        assertEquals(0.7f, pinned.getAlpha(), 0.001);
        App.settings().setPinnedWidgetTransparency(60);
        ShadowLooper.idleMainLooper();
        // A new pinned transparency of 60 changes the pinned view's alpha at once, to 0.4.
        assertEquals(0.4f, pinned.getAlpha(), 0.001);
        touch(pinned, MotionEvent.ACTION_DOWN, 0, 0);
        // A touch on the pinned view makes it fully opaque while held; releasing it restores the
        // panel and the pinned alpha.
        assertEquals(1f, pinned.getAlpha(), 0.001);
        touch(pinned, MotionEvent.ACTION_UP, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(0.4f, pinned.getAlpha(), 0.001);
        assertSame(mPanel, mRoot.getChildAt(0));

        touch(handle, MotionEvent.ACTION_DOWN, 0, 0);
        // A drop 200 px right of x 0 is not treated as near an edge, so nothing pins.
        touch(handle, MotionEvent.ACTION_UP, 200, 0);
        assertSame(mPanel, mRoot.getChildAt(0));
        Widget.i().pinOnUi();
        ShadowLooper.idleMainLooper();
        assertNotSame(mPanel, mRoot.getChildAt(0));
        // 320 is the screen width the test expects under Robolectric's default display, so a right
        // pin puts x at the width minus the pinned view's width.
        assertEquals(320 - mRoot.getChildAt(0).getMeasuredWidth(), lp().x);

        AppService.stopServer();
        ShadowLooper.idleMainLooper();
        assertFalse(Widget.i().isShowing());
        // On stop, the stored position is the right-edge x for the panel's width, with y kept at
        // 230.
        assertEquals(new Point(320 - mPanel.getMeasuredWidth(), 230), App.settings().getWidgetPos());
    }

    /** Each button reaches the service and dispatches gestures. */
    @Test
    public void buttonsDispatchGestures() throws Exception {
        for (int id : new int[]{R.id.widget_scroll_down, R.id.widget_scroll_up, R.id.widget_jump_top, R.id.widget_jump_bottom}) {
            // Each button click must raise the shadow's dispatched-gesture count above its value
            // before the click.
            int before = shadowOf(mAcc).getGesturesDispatched().size();
            mPanel.findViewById(id).performClick();
            poll(() -> shadowOf(mAcc).getGesturesDispatched().size() > before);
        }
    }

    /** Colour, transparency and show-buttons settings change the shown widget at once. */
    @Test
    public void settingsApplyLive() {
        App.settings().setWidgetBackgroundColor(0xFF112233);
        App.settings().setWidgetTransparency(40);
        App.settings().setShowJumpButtons(false);
        ShadowLooper.idleMainLooper();
        assertEquals(0xFF112233, ((GradientDrawable) mPanel.getBackground()).getColor().getDefaultColor());
        // A widget transparency of 40 yields alpha 0.6.
        assertEquals(0.6f, mPanel.getAlpha(), 0.001);
        assertEquals(View.GONE, mPanel.findViewById(R.id.widget_jump_top).getVisibility());
        assertEquals(View.GONE, mPanel.findViewById(R.id.widget_jump_bottom).getVisibility());
        assertEquals(View.VISIBLE, mPanel.findViewById(R.id.widget_scroll_up).getVisibility());
        // Hiding the scroll buttons is checked after the jump buttons, so it also shows the two
        // settings act independently.
        App.settings().setShowScrollButtons(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, mPanel.findViewById(R.id.widget_scroll_down).getVisibility());
    }

    /** A stored orientation that is neither value reads as vertical. */
    @Test
    public void orientationParseFallsBack() {
        assertEquals(Widget.WidgetOrientation.HORIZONTAL, Widget.WidgetOrientation.parse(2));
        assertEquals(Widget.WidgetOrientation.VERTICAL, Widget.WidgetOrientation.parse(0));
    }

    /**
     * The root's window layout params carry the widget's screen x and y.
     */
    private WindowManager.LayoutParams lp() {
        return (WindowManager.LayoutParams) mRoot.getLayoutParams();
    }

    private void assertPos(int x, int y) {
        assertEquals(new Point(x, y), new Point(lp().x, lp().y));
    }

    private static void touch(View v, int action, float x, float y) {
        // The drag tests rely only on the difference between the down and up coordinates; for
        // example, down at 0 and up at 20 moves the window by 20.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Same polling as in setUp: up to 750 rounds of idling the main looper and sleeping 20 ms,
     * then a final assertion.
     */
    private static void poll(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 750 && !cond.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(cond.call());
    }
}
