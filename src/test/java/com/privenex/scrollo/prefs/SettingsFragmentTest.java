/*
 * Tests the settings screen hosted in FragmentWrapperActivity, which is opened the way a user
 * reaches it: through MainActivity's toolbar menu. The open helper is public and static because
 * the upgrade and about tests reuse it. fragment finds the SettingsFragment in R.id.content. The
 * tests set ListPreference and SeekBarPreference values directly, then check summaries,
 * App.settings(), dialogs and recreated activities, idling the main looper wherever that work is
 * posted.
 */
package com.privenex.scrollo.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.ListPreference;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.events.RestartAppEvent;
import com.privenex.scrollo.ui.FragmentWrapperActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /** Picks the main screen's menu item and starts the screen it asks for; the main screen stops. */
    public static ActivityController<FragmentWrapperActivity> open(ActivityController<MainActivity> main, int item) {
        // Runs posted main-looper work before the toolbar menu is searched.
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        // performIdentifierAction returns true only when some handler took the item, so an
        // unhandled menu id fails here.
        assertTrue(toolbar.getMenu().performIdentifierAction(item, 0));
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The main screen is paused and stopped, so a test can later restart it the way a user
        // returns to it.
        main.pause().stop();
        // The activity is built with the captured intent, so the wrapper shows the screen that the
        // menu item asked for.
        return Robolectric.buildActivity(FragmentWrapperActivity.class, intent).setup();
    }

    static SettingsFragment fragment(ActivityController<FragmentWrapperActivity> c) {
        return (SettingsFragment) c.get().getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /**
     * Resolves colorPrimary from the activity's theme; a match with darkTheme_primary means the
     * dark theme was applied.
     */
    private static boolean isDark(Activity a) {
        TypedValue v = new TypedValue();
        a.getTheme().resolveAttribute(R.attr.colorPrimary, v, true);
        return v.data == a.getColor(R.color.darkTheme_primary);
    }

    /** Every preference shows its value; dark theme and German recreate this screen, then the main one. */
    @Test
    public void showsPrefsAndRestartsOnThemeAndLanguage() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<FragmentWrapperActivity> c = open(main, R.id.action_settings);
        SettingsFragment f = fragment(c);
        // On a fresh install the summaries show the stored defaults. The custom speed seekbar is
        // absent while a named speed level is selected.
        assertEquals("English", f.findPreference("prefLanguage").getSummary());
        assertEquals("Light", f.findPreference("prefTheme").getSummary());
        assertEquals("Medium", f.findPreference("prefSpeedLevel").getSummary());
        assertEquals("0/100", f.findPreference("prefWidgetTransparency").getSummary());
        assertEquals("80/100", f.findPreference("prefPinnedWidgetTransparency").getSummary());
        assertNotNull(f.findPreference("prefWidgetBackgroundColor"));
        assertTrue(((SwitchPreferenceCompat) f.findPreference("pefShowScrollButtons")).isChecked());
        assertTrue(((SwitchPreferenceCompat) f.findPreference("prefShowJumpButtons")).isChecked());
        assertNull(f.findPreference("prefScrollSpeed"));

        Activity first = c.get();
        ((ListPreference) f.findPreference("prefTheme")).setValue("dark");
        ShadowLooper.idleMainLooper();
        assertNotSame(first, c.get());
        assertTrue(isDark(c.get()));
        assertNotNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
        ((ListPreference) fragment(c).findPreference("prefLanguage")).setValue("de");
        ShadowLooper.idleMainLooper();
        // The German summary of the dark theme shows that the language change took effect on this
        // screen.
        assertEquals("Dunkel", fragment(c).findPreference("prefTheme").getSummary());

        MainActivity before = main.get();
        c.pause().stop().destroy();
        // Returning to the main screen makes it recreate itself in dark theme and German and
        // consume the sticky event.
        main.restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertNotSame(before, main.get());
        assertTrue(isDark(main.get()));
        Toolbar toolbar = main.get().findViewById(R.id.toolbar);
        assertEquals("Einstellungen", toolbar.getMenu().findItem(R.id.action_settings).getTitle().toString());
        assertNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));
        main.pause().stop().destroy();
    }

    /** A level writes its speed, a free user's custom speed is put back, the colour picker's OK sets the colour. */
    @Test
    public void speedLevelsCustomSpeedAndColour() {
        ActivityController<FragmentWrapperActivity> c =
                open(Robolectric.buildActivity(MainActivity.class).setup(), R.id.action_settings);
        SettingsFragment f = fragment(c);
        ListPreference level = f.findPreference("prefSpeedLevel");
        // A level's value is its speed as a string, so "80" stores speed 80 and shows the Fast
        // summary.
        level.setValue("80");
        assertEquals(80, App.settings().getScrollSpeed());
        assertEquals("Fast", level.getSummary());
        level.setValue("custom");
        SeekBarPreference custom = f.findPreference("prefScrollSpeed");
        // For a free user, a custom speed of 70 is refused: both the seekbar and the stored speed
        // stay at 80, and a dialog appears instead.
        custom.setValue(70);
        assertEquals(80, custom.getValue());
        assertEquals(80, App.settings().getScrollSpeed());
        AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming that dialog with no purchase on record leaves the app not pro.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(App.isPro());

        // Clicking the colour preference opens a DialogFragment tagged with the preference key.
        f.findPreference("prefWidgetBackgroundColor").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) c.get().getSupportFragmentManager()
                .findFragmentByTag("prefWidgetBackgroundColor");
        ColorPicker wheel = picker.getDialog().findViewById(R.id.color_picker);
        wheel.setColor(0xFF2040C0);
        // The colour is read back from the wheel rather than taken from the constant, because the
        // wheel holds the value that OK will store.
        int color = wheel.getColor();
        // Turning the wheel alone does not write the setting; only OK does.
        assertNotEquals(color, App.settings().getWidgetBackgroundColor());
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(color, App.settings().getWidgetBackgroundColor());
    }

    /** A free user whose stored level is custom (at a free speed) opens the screen on the seekbar. */
    @Test
    public void opensWithStoredCustomLevel() {
        // A stored custom level at a speed a free user may use opens the screen with the seekbar
        // showing that speed.
        App.settings().setScrollSpeed(80);
        App.settings().setSpeedLevel("custom");
        SettingsFragment f = fragment(open(Robolectric.buildActivity(MainActivity.class).setup(), R.id.action_settings));
        assertEquals(80, ((SeekBarPreference) f.findPreference("prefScrollSpeed")).getValue());
    }
}
