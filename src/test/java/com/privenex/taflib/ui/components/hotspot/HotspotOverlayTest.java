/*
 * Drives HotspotOverlay through its edit and display modes under Robolectric. The test class
 * itself is registered as the listener, so it records the last committed position and size and
 * counts clicks, downs and ups. Touches are dispatched straight to child views, and the main
 * looper is idled after each one so posted work runs. Which overlays are on screen is read from
 * Robolectric's window manager shadow.
 */
package com.privenex.taflib.ui.components.hotspot;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.types.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HotspotOverlayTest extends HotspotOverlay.HotspotListener {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final HotspotOverlay mOverlay = new HotspotOverlay(mContext);
    private Point mPos;
    private Size mSize;
    private int mClicks, mDowns, mUps;

    public void onHotspotChanged(Point pos, Size size) { mPos = pos; mSize = size; }
    public void onClick() { mClicks++; }
    public void onTouchDown() { mDowns++; }
    public void onTouchUp() { mUps++; }

    /**
     * Down time, event time and meta state are all 0, and x and y are local to the view that
     * receives the event.
     */
    private static void touch(View v, int action, int x, int y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private List<View> windows() {
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Edit mode: dragging moves and resizes the selection, a tap outside it commits position and size and removes the window. */
    @Test
    public void editModeCommitsSelectionOnTapOutside() {
        mOverlay.addListener(this);
        mOverlay.start(HotspotOverlay.MODE_EDIT, 100, 200, 150, 120);
        ShadowLooper.idleMainLooper();
        assertTrue(windows().contains(mOverlay));
        View selector = mOverlay.getChildAt(1);
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Dragging from (10,10) to (40,60) shifts the selection by 30 and 50, so (100,200) becomes
        // (130,250).
        touch(selector, MotionEvent.ACTION_DOWN, 10, 10);
        touch(selector, MotionEvent.ACTION_MOVE, 40, 60);
        touch(selector, MotionEvent.ACTION_UP, 40, 60);
        // Grabbing at (145,115), 5 px inside the bottom-right corner of the 150x120 selection, and
        // dragging by 20 and 10 resizes it to 170x130 instead of moving it.
        touch(selector, MotionEvent.ACTION_DOWN, 145, 115);
        touch(selector, MotionEvent.ACTION_MOVE, 165, 125);
        touch(selector, MotionEvent.ACTION_UP, 165, 125);

        // A tap at (120,240) lies within the selection as first placed and must commit nothing,
        // while the later tap at (5,5) lies outside both placements and commits.
        touch(mOverlay, MotionEvent.ACTION_DOWN, 120, 240);
        touch(mOverlay, MotionEvent.ACTION_UP, 120, 240);
        assertNull(mPos);
        touch(mOverlay, MotionEvent.ACTION_DOWN, 5, 5);
        touch(mOverlay, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(new Point(130, 250), mPos);
        assertEquals(170, mSize.width);
        assertEquals(130, mSize.height);
        assertFalse(windows().contains(mOverlay));
        assertFalse(mOverlay.isStarted());
    }

    /** Display mode (here after a mode switch): a hotspot-sized window clamped on screen; touch down, up and click reach listeners. */
    @Test
    public void displayModeClampsWindowAndReportsTouches() {
        mOverlay.addListener(this);
        mOverlay.start(HotspotOverlay.MODE_EDIT, 0, 0, 100, 100);
        ShadowLooper.idleMainLooper();
        // An x of -30 is clamped to 0 and a y of 100000 to the screen height minus the 80 px
        // height, and the earlier edit window is expected to be replaced, leaving one window.
        mOverlay.start(HotspotOverlay.MODE_DISPLAY, -30, 100000, 90, 80);
        ShadowLooper.idleMainLooper();
        assertEquals(1, windows().size());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mOverlay.getLayoutParams();
        assertEquals(0, lp.x);
        assertEquals(DisplayHelper.getScreenSize(mContext).height - 80, lp.y);
        assertEquals(90, lp.width);
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        View hotspot = mOverlay.getChildAt(0);
        assertEquals(View.VISIBLE, hotspot.getVisibility());
        assertEquals(View.GONE, mOverlay.getChildAt(1).getVisibility());

        touch(hotspot, MotionEvent.ACTION_DOWN, 10, 10);
        touch(hotspot, MotionEvent.ACTION_UP, 10, 10);
        // A second up with no down before it must reach no listener, so each count stays at 1.
        touch(hotspot, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(1, mDowns);
        assertEquals(1, mUps);
        assertEquals(1, mClicks);
    }
}
