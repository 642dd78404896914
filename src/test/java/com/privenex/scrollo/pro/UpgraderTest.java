/*
 * Tests the pro upgrade through the settings screen, using PaidStore.set to mark the pro SKU as
 * bought or not bought. settings() opens the settings screen from a new MainActivity each time,
 * which also runs the app's start-up check, and the After method clears the purchase so it cannot
 * carry into the next test.
 */
package com.privenex.scrollo.pro;

import static org.junit.Assert.*;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.SettingsFragment;
import com.privenex.scrollo.prefs.SettingsFragmentTest;
import com.privenex.scrollo.ui.FragmentWrapperActivity;
import com.privenex.tafbilling.PaidStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UpgraderTest {

    @After
    public void unpaid() {
        // Resetting the SKU after each test keeps a bought state from making later tests pro.
        PaidStore.set(ProConfig.SKU_PRO, false);
    }

    private static ActivityController<FragmentWrapperActivity> settings() {
        ActivityController<FragmentWrapperActivity> c = SettingsFragmentTest.open(
                Robolectric.buildActivity(MainActivity.class).setup(), R.id.action_settings);
        // Runs posted start-up work, such as the purchase check, before the controller is
        // returned.
        ShadowLooper.idleMainLooper();
        return c;
    }

    private static SettingsFragment fragment(ActivityController<FragmentWrapperActivity> c) {
        return (SettingsFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Bought in the pro dialog, Upgrade makes the app pro. */
    @Test
    public void upgradeWithPaidStoreMakesPro() {
        SettingsFragment f = fragment(settings());
        assertFalse(App.isPro());
        // The purchase is recorded only after the screen has opened, so the app becomes pro only
        // when the dialog's Upgrade button is pressed.
        PaidStore.set(ProConfig.SKU_PRO, true);
        ((ListPreference) f.findPreference("prefSpeedLevel")).setValue("custom");
        ((SeekBarPreference) f.findPreference("prefScrollSpeed")).setValue(70);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(App.isPro());
    }

    /** Start-up resets a free user's odd speed; a paid store makes the app pro, whose speed is free. */
    @Test
    public void creationCheckAndSpeedRule() {
        App.settings().setScrollSpeed(70);
        settings();
        // On opening, a free user's stored speed of 70 is reset to 55 and the level becomes "55".
        assertEquals(55, App.settings().getScrollSpeed());
        assertEquals("55", App.settings().getSpeedLevel());
        assertFalse(App.isPro());

        PaidStore.set(ProConfig.SKU_PRO, true);
        // Opening the screen again with the SKU bought sets the upgraded flag.
        settings();
        assertTrue(App.settings().getIsAppUpgraded());
        SettingsFragment f = fragment(settings());
        // The pro settings screen has no level list; its seekbar accepts 70, and the value
        // survives the next start-up check.
        assertNull(f.findPreference("prefSpeedLevel"));
        ((SeekBarPreference) f.findPreference("prefScrollSpeed")).setValue(70);
        assertEquals(70, App.settings().getScrollSpeed());
        settings();
        assertEquals(70, App.settings().getScrollSpeed());
    }
}
