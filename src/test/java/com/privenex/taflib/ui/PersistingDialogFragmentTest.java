/*
 * Tests PersistingDialogFragment directly and through ColorPickerDialog. This test class is the
 * picker's listener, and the same picker instance is expected to remain after the host activity is
 * recreated, so its listener and colour are kept; OK then delivers the tag it was shown under. The
 * plain fragment checks that dismiss closes the dialog and removes the fragment.
 */
package com.privenex.taflib.ui;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.utils.ColorPickerDialog;
import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PersistingDialogFragmentTest implements ColorPickerDialog.OnColorSelectedListener {
    private String mTag;
    private int mColor;

    public void onColorSelected(String tag, int color) { mTag = tag; mColor = color; }

    /** The colour picker survives the host's recreation and OK reports the colour with its tag. */
    @Test
    public void colorPickerSurvivesRecreationAndReports() {
        ActivityController<TestHostActivity> host = Robolectric.buildActivity(TestHostActivity.class).setup();
        ColorPickerDialog picker = new ColorPickerDialog();
        picker.setOnColorSelectedListener(this);
        // An ARGB colour with alpha 0x80; the exact value is expected back, alpha included.
        picker.setDefaultColor(0x800066CC);
        picker.show(host.get().getSupportFragmentManager(), "widgetColor");
        ShadowLooper.idleMainLooper();
        assertTrue(picker.isShowing());

        host.recreate();
        ShadowLooper.idleMainLooper();
        // The very same fragment object must be found after recreation, not a restored copy, so
        // the listener set earlier still applies.
        assertSame(picker, host.get().getSupportFragmentManager().findFragmentByTag("widgetColor"));
        assertTrue(picker.isShowing());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("widgetColor", mTag);
        assertEquals(0x800066CC, mColor);
        assertFalse(picker.isShowing());
    }

    /** One on the default dialog shows and closes. */
    @Test
    public void defaultDialogCloses() {
        ActivityController<TestHostActivity> host = Robolectric.buildActivity(TestHostActivity.class).setup();
        PersistingDialogFragment plain = new PersistingDialogFragment();
        plain.show(host.get().getSupportFragmentManager(), "plain");
        ShadowLooper.idleMainLooper();
        assertTrue(plain.isShowing());
        // Idling after dismiss lets the removal transaction commit before the lookup by tag.
        plain.dismiss();
        ShadowLooper.idleMainLooper();
        assertFalse(plain.isShowing());
        assertNull(host.get().getSupportFragmentManager().findFragmentByTag("plain"));
    }
}
