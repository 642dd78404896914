/*
 * Tests SettingsHelper, the preference store shared through App.settings(), against real
 * SharedPreferences under Robolectric. The fields hold the helper and context created at app
 * start. The keys list records each key the listener hears, so an assertion can compare the exact
 * sequence of notifications. The tests cover first-run defaults, change listeners, importing from
 * and exporting to the preference screen's file, speed levels, positions stored across rotation,
 * and the default language chosen from the device locale.
 */
package com.privenex.scrollo.prefs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.privenex.scrollo.App;
import com.privenex.scrollo.eventor.Eventor;
import com.privenex.scrollo.logic.ServerManager;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.PrefBase;
import com.privenex.taflib.types.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelperTest {
    SettingsHelper s = App.settings();
    Context ctx = App.getContext();
    List<String> keys = new ArrayList<>();
    /**
     * The method reference appends every notified key to keys, in order.
     */
    PrefBase.PrefsListener listener = keys::add;

    /** App start writes the defaults once and persists them, so the next start is no first run. */
    @Test
    public void firstRunDefaults() {
        Size raw = DisplayHelper.getScreenRawSize(ctx);
        // App start has already written the defaults, so the first-run flag reads false when the
        // test begins.
        assertFalse(s.getFirstTime());
        assertEquals(AppHelper.getVersionCode(ctx), s.getVersionCode());
        assertEquals(55, s.getScrollSpeed());
        // The widget defaults to three quarters of the raw width and half the height; a 1080x1920
        // screen gives (810, 960), and the scroll start defaults to (540, 960).
        assertEquals(new Point(raw.width * 3 / 4, raw.height / 2), s.getWidgetPos());
        assertEquals(new Point(raw.width / 2, raw.height / 2), s.getScrollStartPos());
        assertFalse(s.isAccessibilityDisclosureAccepted());
        assertFalse(s.getIgnoreUmp());
        assertEquals("en", s.getLanguage());
        // A new helper reads the persisted flag, which proves the defaults were saved and not only
        // cached.
        assertFalse(new SettingsHelper(ctx).getFirstTime());
    }

    /** A put reaches registered listeners only when the value changes; a removed one hears nothing. */
    @Test
    public void listeners() {
        s.addPrefsListener(listener);
        s.addPrefsListener(key -> ServerManager.isStarted());
        s.setServerStarted(true);
        s.setWidgetTransparency(0);
        s.removePrefsListener(listener);
        s.setWidgetTransparency(40);
        // The server-started key is heard twice and the flag reads false afterwards, so it flipped
        // back while the listeners ran. Setting transparency 0 matches its stored value and
        // notifies nobody, and 40 arrives after the recording listener was removed.
        assertEquals(List.of(SettingsHelper.KEY_PREF_SERVER_STARTED, SettingsHelper.KEY_PREF_SERVER_STARTED), keys);
        assertFalse(s.getServerStarted());
    }

    /** The screen's file changes reach the helper only by importPref; exportPrefs overwrites the file. */
    @Test
    public void importExport() {
        SharedPreferences prefs = ctx.getSharedPreferences(SettingsHelper.SHARED_PREFERENCES_NAME, 0);
        s.addPrefsListener(listener);
        // Writing straight to the file leaves the helper unchanged until importPref copies one key
        // across.
        prefs.edit().putInt(SettingsHelper.KEY_PREF_SCROLL_SPEED, 70)
                .putInt(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY, 30).commit();
        assertEquals(55, s.getScrollSpeed());
        s.importPref(SettingsHelper.KEY_PREF_SCROLL_SPEED, prefs);
        assertEquals(70, s.getScrollSpeed());
        // Only the imported key notifies; the transparency written to the file is never heard.
        assertEquals(List.of(SettingsHelper.KEY_PREF_SCROLL_SPEED), keys);
        s.exportPrefs(prefs);
        // exportPrefs replaces the file's 30 with the helper's 0.
        assertEquals(0, prefs.getInt(SettingsHelper.KEY_PREF_WIDGET_TRANSPARENCY, -1));
        assertEquals(70, prefs.getInt(SettingsHelper.KEY_PREF_SCROLL_SPEED, -1));
        // A new helper reads 70, so the imported value was persisted.
        assertEquals(70, new SettingsHelper(ctx).getScrollSpeed());
    }

    /** Each level gives its speed; custom falls back to medium. */
    @Test
    public void speedFromLevel() {
        s.setSpeedLevel(SpeedLevelValues.FAST);
        assertEquals(80, s.getSpeedFromLevel());
        s.setSpeedLevel(SpeedLevelValues.SLOW);
        assertEquals(10, s.getSpeedFromLevel());
        s.setSpeedLevel(SpeedLevelValues.CUSTOM);
        // The custom level has no speed of its own, so it reports the medium speed of 55.
        assertEquals(55, s.getSpeedFromLevel());
    }

    /** Paging mode and the scroll start position (kept in native coordinates) round trip. */
    @Test
    public void pagingModeAndStartPosition() {
        s.setPagingMode(Eventor.PagingMode.NONE);
        assertEquals(Eventor.PagingMode.NONE, s.getPagingMode());
        s.put(SettingsHelper.KEY_PREF_PAGING_MODE, "x");
        // An unparsable paging mode reads as NONE.
        assertEquals(Eventor.PagingMode.NONE, s.getPagingMode());

        s.setScrollStartPos(new Point(100, 200));
        Display display = ((WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        shadowOf(display).setRotation(Surface.ROTATION_90);
        Size raw = DisplayHelper.getScreenRawSize(ctx);
        // The position is stored in native coordinates and converted on each read. (100, 200)
        // written at rotation 0 reads as (200, raw.height - 100) after a 90-degree rotation.
        assertEquals(new Point(200, raw.height - 100), s.getScrollStartPos());
        s.setScrollStartPos(new Point(10, 20));
        assertEquals(new Point(10, 20), s.getScrollStartPos());
        // Written while rotated, (10, 20) is stored natively as Point2(raw.height - 20, 10).
        assertEquals("Point2(" + (raw.height - 20) + ", 10)",
                s.getString(SettingsHelper.KEY_PREF_SCROLL_START_POS, null));
    }

    /** An unparsable widget position reads as (0, 0). */
    @Test
    public void widgetPosFallback() {
        s.setWidgetPos(new Point(5, -7));
        assertEquals(new Point(5, -7), s.getWidgetPos());
        s.put(SettingsHelper.KEY_PREF_WIDGET_POS, "bad");
        // An unparsable stored position reads as (0, 0) rather than failing.
        assertEquals(new Point(0, 0), s.getWidgetPos());
    }

    /** A device language outside the supported list defaults to English on the first run. */
    @Test
    @Config(qualifiers = "fr")
    public void defaultLanguageUnsupported() {
        // French is not in the supported list, so both the default and the stored language are
        // English.
        assertEquals("en", s.getDefaultLanguage());
        assertEquals("en", s.getLanguage());
    }

    /** A supported device language is kept. */
    @Test
    @Config(qualifiers = "de")
    public void defaultLanguageSupported() {
        // German is supported, so the device language is kept.
        assertEquals("de", s.getLanguage());
    }
}
