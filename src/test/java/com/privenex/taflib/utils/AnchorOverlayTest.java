/*
 * Checks AnchorOverlay's fullscreen and orientation state as seen in its window layout params, and
 * that stop followed by start resets both. The OnUI variants are posted, so the main looper is
 * idled before their effects are asserted. toggleFullscreen and unlockOrientation take effect
 * without idling.
 */
package com.privenex.taflib.utils;

import static org.junit.Assert.*;

import android.content.pm.ActivityInfo;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnchorOverlayTest {
    private final AnchorOverlay mOverlay = new AnchorOverlay(RuntimeEnvironment.getApplication());

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) mOverlay.getLayoutParams();
    }

    /** Fullscreen toggles the window flags, orientation locks and unlocks, and each start after a stop begins from defaults. */
    @Test
    public void togglesFullscreenAndLocksOrientation() {
        mOverlay.lockOrientation();
        mOverlay.start();
        ShadowLooper.idleMainLooper();
        assertTrue(mOverlay.isAttachedToWindow());
        assertFalse(mOverlay.isFullscreen());

        mOverlay.toggleFullscreenOnUI();
        mOverlay.lockOrientationOnUI();
        ShadowLooper.idleMainLooper();
        assertTrue(mOverlay.isFullscreen());
        // Fullscreen is expected to make the window pass touches through, and locking orientation
        // is expected to mean portrait.
        assertTrue((params().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, params().screenOrientation);
        mOverlay.toggleFullscreen();
        assertFalse(mOverlay.isFullscreen());
        // Out of fullscreen, the not-focusable flag is expected instead.
        assertTrue((params().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        mOverlay.unlockOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, params().screenOrientation);

        // Both states set before stop must not survive the restart.
        mOverlay.setFullscreen(true);
        mOverlay.lockOrientation();
        mOverlay.stop();
        ShadowLooper.idleMainLooper();
        assertFalse(mOverlay.isAttachedToWindow());
        assertFalse(mOverlay.isStarted());
        mOverlay.start();
        ShadowLooper.idleMainLooper();
        assertFalse(mOverlay.isFullscreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, params().screenOrientation);
    }
}
