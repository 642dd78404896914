/*
 * Checks where CancelOverlay places its window and how it sizes its icon as hover is switched on
 * and off, and, under native graphics, the icon's colours. The overlay's package-level
 * mContentView and mIconView fields are read directly.
 */
package com.privenex.taflib.ui.components.overlayor;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.WindowManager;

import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.types.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CancelOverlayTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final CancelOverlay mOverlay = new CancelOverlay(mContext);

    /**
     * Expects the icon to be side pixels square and the window to sit at the horizontal centre and
     * 90% down the screen, each offset by half the side, where side/2 is integer division. For
     * example, with a 1080x1920 screen and a side of 150, x = 540 - 75 = 465 and y = (int)(1728.0
     * - 75) = 1653.
     */
    private void assertCentredAt(int side) {
        Size screen = DisplayHelper.getScreenSize(mContext);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) mOverlay.mContentView.getLayoutParams();
        assertEquals(side, mOverlay.mIconView.getLayoutParams().width);
        assertEquals(side, mOverlay.mIconView.getLayoutParams().height);
        assertEquals(screen.width / 2 - side / 2, lp.x);
        assertEquals((int) (screen.height * 0.9f - side / 2), lp.y);
    }

    /** Shows at 90% height centred, hover grows and recentres the icon and back, hide removes the window. */
    @Test
    public void hoverResizesAndRecentres() {
        mOverlay.show();
        // A second show while already showing must leave the overlay showing, without error.
        mOverlay.show();
        assertTrue(mOverlay.isShowing());
        int normal = DisplayHelper.dpToPx(mContext, 50);
        assertCentredAt(normal);
        mOverlay.enableHoverState(true);
        assertTrue(mOverlay.isHoveringStateEnabled());
        assertCentredAt(DisplayHelper.dpToPx(mContext, 100));
        mOverlay.enableHoverState(false);
        assertCentredAt(normal);

        mOverlay.hide();
        assertFalse(mOverlay.isShowing());
        assertNull(mOverlay.mContentView);
        // moveTo after hide, with no content view left, is expected to return without throwing.
        mOverlay.moveTo(1, 1);
    }

    /**
     * Reads the centre pixel of the icon bitmap, which holds the tint only under native graphics,
     * where Robolectric really draws, as setColoursShow requests.
     */
    private int iconCentreColour() {
        Bitmap b = ((BitmapDrawable) mOverlay.mIconView.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The caller's colours tint the icon, normal and hover. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setColoursShow() {
        mOverlay.setColor(Color.GREEN);
        mOverlay.setHoverColor(Color.BLUE);
        mOverlay.show();
        assertEquals(Color.GREEN, iconCentreColour());
        mOverlay.enableHoverState(true);
        assertEquals(Color.BLUE, iconCentreColour());
    }
}
