/*
 * Wraps the app's "prefs" shared-preferences file as one lazily built, process-wide instance
 * reached through i(), i(Context) or load(). Each getter reads one key with a fallback default and
 * each setter writes it through the inherited put, so a getter's default applies only until
 * something is stored. Compound values are stored as strings: paging mode as its integer value,
 * positions as Point2 text, and the scroll start position converted to native display coordinates
 * on write and back on read. loadDefaultPrefs writes a starting set of values and clears the
 * first-run marker.
 */
package com.privenex.scrollo.prefs;

import android.content.Context;
import android.graphics.Point;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.eventor.Eventor;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.DisplayHelper;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.Point2;
import com.privenex.taflib.types.Size;
import com.privenex.tafpref.BasePrefsHelperHarmony;

import java.util.Arrays;
import java.util.List;

public class SettingsHelper extends BasePrefsHelperHarmony {
    public static String TAG = "SettingsHelper";

    /**
     * The first-run state is an int rather than a boolean: only this exact value means "not first
     * time", so an absent key (read as 0) or any other number counts as a first run.
     */
    int NOT_FIRST_TIME_SIGNATURE = 777;

    /**
     * These strings are the keys saved values live under, spelling included; changing one leaves
     * the old value unread and its getter falls back to the default.
     */
    public static String KEY_PREF_LANGUAGE = "prefLanguage";
    public static String KEY_PREF_PAGING_MODE = "prefPagingMode";
    public static String KEY_PREF_INFINITE_PAGING = "prefInfinitePaging";
    public static String KEY_PREF_PAGING_DELAY = "prefPagingDelay";
    public static String KEY_PREF_SHOW_WIDGET_BY_SHAKE = "prefShowWidgetByShake";
    public static String KEY_PREF_ACTION_CONSUMED = "prefActionConsumed";
    public static String KEY_PREF_REVERSE_SCROLL_DIRECTION = "prefReverseScrollDirection";
    public static String KEY_PREF_SPEED_LEVEL = "prefSpeedLevel";
    public static String KEY_PREF_SCROLL_SPEED = "prefScrollSpeed";
    public static String KEY_PREF_FIRST_TIME = "prefFirstTime";
    public static String KEY_PREF_VERSION_CODE = "prefVersionCode";
    public static String KEY_PREF_APP_UPGRADED = "prefAppUpgraded";
    public static String KEY_PREF_SCROLL_TIMEOUT = "prefScrollTimeout";
    public static String KEY_PREF_SCROLLING = "prefScrolling";
    public static String KEY_PREF_OVERLAY_PERMISSION_REQUESTED = "prefOverlayPermissionRequested";
    public static String KEY_PREF_UI_FIRST_TIME = "prefUiFirstTime";
    public static String KEY_PREF_WIDGET_TRANSPARENCY = "prefWidgetTransparency";
    public static String KEY_PREF_PINNED_WIDGET_TRANSPARENCY = "prefPinnedWidgetTransparency";
    public static String KEY_PREF_WIDGET_POS = "prefWidgetPos";
    public static String KEY_PREF_WIDGET_BACKGROUND_COLOR = "prefWidgetBackgroundColor";
    public static String KEY_PREF_WIDGET_ORIENTATION = "prefWidgetOrientation";

    public static String KEY_PREF_HOME_DEACTIVATION = "prefHomeDeactivation";

    public static String KEY_PREF_WIDGET_SELECTION_COLOR = "prefWidgetSelectionColor";
    public static String KEY_PREF_WIDGET_ICON_COLOR = "prefWidgetIconColor";
    public static String KEY_PREF_WIDGET_BORDER_COLOR = "prefWidgetBorderColor";

    public static String KEY_PREF_SHOW_SCROLL_BUTTONS = "pefShowScrollButtons";
    public static String KEY_PREF_SHOW_JUMP_BUTTONS = "prefShowJumpButtons";

    public static String KEY_PREF_THEME = "prefTheme";

    public static String KEY_PREF_SCROLLABLE_AREA = "prefScrollableArea";
    public static String KEY_PREF_SCROLL_START_POS = "prefScrollStartPos";

    public static String KEY_PREF_INITIAL_APPS_ADDED = "prefInitialAppsAdded";

    public static String KEY_PREF_SCROLL_TECHNIQUE = "prefScrollTechnique";

    public static String KEY_PREF_FIRST_TIME_START_SERVER = "prefFirstTimeStartServer";
    public static String KEY_PREF_SERVER_STARTED = "prefServerStarted";

    public static String KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED =  "prefAccessibilityDisclosureAccepted";

    public static String KEY_PREF_IGNORE_UMP =  "prefIgnoreUmp";


    /**
     * Returned by getSharedPreferencesName, so every key above lives in this one file.
     */
    public static String SHARED_PREFERENCES_NAME = "prefs";

    /**
     * Shared by all three accessors below; whichever runs first decides which Context the instance
     * is built with, and later Context arguments are ignored.
     */
    private static SettingsHelper sInstance;

    @Override
    protected String getSharedPreferencesName(){
        return SHARED_PREFERENCES_NAME;
    }

    public static synchronized SettingsHelper i(Context context) {
        if (sInstance == null)
            sInstance = new SettingsHelper(context);
        return sInstance;
    }

    /**
     * Same lazy creation as i(Context) but returns nothing; a later call with another Context has
     * no effect.
     */
    public static synchronized void load(Context context) {
        if (sInstance == null)
            sInstance = new SettingsHelper(context);
    }

    /**
     * Falls back to App.getContext() when nothing was created yet, so callers without a Context
     * still get the same shared instance.
     */
    public static synchronized SettingsHelper i() {
        if (sInstance == null) {
            sInstance = new SettingsHelper(App.getContext());
        }
        return sInstance;
    }

    public SettingsHelper(Context context) {
        super(context);
    }

    public boolean isScrolling() {
        return getBoolean(KEY_PREF_SCROLLING, false);
    }

    public boolean getInitialAppsAdded() {
        return getBoolean(KEY_PREF_INITIAL_APPS_ADDED, false);
    }

    public boolean getUiFirstTime() {
        return getBoolean(KEY_PREF_UI_FIRST_TIME, true);
    }

    public boolean getFirstTimeStart() {
        return getBoolean(KEY_PREF_FIRST_TIME_START_SERVER, true);
    }

    public boolean getServerStarted() {
        return getBoolean(KEY_PREF_SERVER_STARTED, false);
    }

    public boolean isAccessibilityDisclosureAccepted() {
        return getBoolean(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, false);
    }
    /**
     * Defaults to true when unset, while loadDefaultPrefs writes false, so the value differs
     * before and after defaults are loaded.
     */
    public boolean getIgnoreUmp() {
        return getBoolean(KEY_PREF_IGNORE_UMP, true);
    }

    public boolean getHomeDeactivation() {
        return getBoolean(KEY_PREF_HOME_DEACTIVATION, false);
    }

    /**
     * Example: a key never written reads 0, giving true; after setFirstTime(false) it holds 777,
     * giving false.
     */
    public boolean getFirstTime() {
        return (getInt(KEY_PREF_FIRST_TIME, 0) != NOT_FIRST_TIME_SIGNATURE);
    }

    public boolean getInfinitePaging() {
        return getBoolean(KEY_PREF_INFINITE_PAGING, false);
    }

    public boolean getOverlayPermissionRequested() {
        return getBoolean(KEY_PREF_OVERLAY_PERMISSION_REQUESTED, false);
    }

    public boolean getIsAppUpgraded() {
        return getBoolean(KEY_PREF_APP_UPGRADED, false);
    }

    /**
     * Unset means the device's current locale language, which may be one the app does not list;
     * getDefaultLanguage is the variant limited to R.array.prefLanguageValues.
     */
    public String getLanguage() {
        String currentLang = LocaleHelper.getLanguage();
        return getString(KEY_PREF_LANGUAGE, currentLang);
    }

    /**
     * Returns the locale language only if it appears in R.array.prefLanguageValues, otherwise
     * "en"; loadDefaultPrefs stores this result.
     */
    public String getDefaultLanguage() {
        String defaultLang = LocaleHelper.getLanguage();
        String[] values = mContext.getResources().getStringArray(R.array.prefLanguageValues);
        List<String> list = Arrays.asList(values);
        if (!list.contains(defaultLang))
            defaultLang = "en";

        return defaultLang;
    }

    public int getVersionCode() {
        return getInt(KEY_PREF_VERSION_CODE, 0);
    }


    /**
     * Defaults to MEDIUM's string; getSpeedFromLevel turns this text into a speed.
     */
    public String getSpeedLevel() {
        return getString(KEY_PREF_SPEED_LEVEL, SpeedLevelValues.MEDIUM);
    }

    /**
     * The fallback is MEDIUM's level string passed through LangHelper.toInt, the same value
     * getSpeedFromLevel gives for MEDIUM.
     */
    public int getScrollSpeed() {
        return getInt(KEY_PREF_SCROLL_SPEED, LangHelper.toInt(SpeedLevelValues.MEDIUM));
    }

    public String getTheme() {
        return getString(KEY_PREF_THEME, ThemeValues.LIGHT);
    }

    public boolean getShowScrollButtons() {
        return getBoolean(KEY_PREF_SHOW_SCROLL_BUTTONS, true);
    }

    public boolean getShowJumpButtons() {
        return getBoolean(KEY_PREF_SHOW_JUMP_BUTTONS, true);
    }

    public boolean getReverseScrollDirection() {
        return getBoolean(KEY_PREF_REVERSE_SCROLL_DIRECTION, false);
    }


    public int getPagingDelay() {
        return getInt(KEY_PREF_PAGING_DELAY, DefaultPrefs.PAGING_DELAY);
    }

    public int getScrollTimeout() {
        return getInt(KEY_PREF_SCROLL_TIMEOUT, DefaultPrefs.SCROLL_TIMEOUT);
    }

    public int getWidgetTransparency() {
        return getInt(KEY_PREF_WIDGET_TRANSPARENCY, DefaultPrefs.WIDGET_TRANSPARENCY);
    }


    public int getPinnedWidgetTransparency() {
        return getInt(KEY_PREF_PINNED_WIDGET_TRANSPARENCY, DefaultPrefs.PINNED_WIDGET_TRANSPARENCY);
    }


    public int getWidgetBackgroundColor() {
        return getInt(KEY_PREF_WIDGET_BACKGROUND_COLOR, DefaultPrefs.WIDGET_BACKGROUND_COLOR);
    }

    public int getWidgetBorderColor() {
        return getInt(KEY_PREF_WIDGET_BORDER_COLOR, DefaultPrefs.WIDGET_BORDER_COLOR);
    }

    public int getWidgetIconColor() {
        return getInt(KEY_PREF_WIDGET_ICON_COLOR, DefaultPrefs.WIDGET_ICON_COLOR);
    }

    public int getWidgetSelectionColor() {
        return getInt(KEY_PREF_WIDGET_SELECTION_COLOR, DefaultPrefs.WIDGET_SELECTION_COLOR);
    }

    /**
     * Numeric levels such as FAST's "80" are converted directly; CUSTOM has no number, so it
     * yields MEDIUM's speed rather than any stored scroll speed. The stored level is read twice,
     * once for the check and once for the conversion.
     */
    public int getSpeedFromLevel() {
        int speed = LangHelper.toInt(SpeedLevelValues.MEDIUM);
        if (!getSpeedLevel().equals(SpeedLevelValues.CUSTOM)){
            speed = LangHelper.toInt(getSpeedLevel());
        }
        return speed;
    }


    /**
     * true writes 0 and false writes NOT_FIRST_TIME_SIGNATURE, the value getFirstTime tests
     * against.
     */
    public void setFirstTime(boolean value) {
        put(KEY_PREF_FIRST_TIME, (value) ? 0 : NOT_FIRST_TIME_SIGNATURE);
    }

    public void setInfinitePaging(boolean value) {
        put(KEY_PREF_INFINITE_PAGING, value);
    }

    public void setOverlayPermissionRequested(boolean value) {
        put(KEY_PREF_OVERLAY_PERMISSION_REQUESTED, value);
    }

    public void setUiFirstTime(boolean value) {
        put(KEY_PREF_UI_FIRST_TIME, value);
    }

    public void setFirstTimeStart(boolean value) {
        put(KEY_PREF_FIRST_TIME_START_SERVER, value);
    }

    public void setServerStarted(boolean value) {
        put(KEY_PREF_SERVER_STARTED, value);
    }

    public void setAccessibilityDisclosureAccepted(boolean value) {
        LogHelper.log(TAG, "setAccessibilityDisclosureAccepted   " + value);
        put(KEY_PREF_ACCESSIBILITY_DISCLOSURE_ACCEPTED, value);
    }

    public void setIgnoreUmp(boolean value) {
        put(KEY_PREF_IGNORE_UMP, value);
    }

    public void setInitialAppsAdded(boolean value) {
        put(KEY_PREF_INITIAL_APPS_ADDED, value);
    }

    public void setIsAppUpgraded(boolean value) {
        put(KEY_PREF_APP_UPGRADED, value);
    }

    public void setVersionCode(int value) {
        put(KEY_PREF_VERSION_CODE, value);
    }


    public void setLanguage(String value) {
        put(KEY_PREF_LANGUAGE, value);
    }

    public void setPagingDelay(int value) {
        put(KEY_PREF_PAGING_DELAY, value);
    }

    public void setReverseScrollDirection(boolean value) {
        put(KEY_PREF_REVERSE_SCROLL_DIRECTION, value);
    }

    public void setScrollTimeout(int value) {
        put(KEY_PREF_SCROLL_TIMEOUT, value);
    }

    public void setScrolling(boolean value) {
        put(KEY_PREF_SCROLLING, value);
    }


    public void setTheme(String value) {
        put(KEY_PREF_THEME, value);
    }

    public void setShowScrollButtons(boolean value) {
        put(KEY_PREF_SHOW_SCROLL_BUTTONS, value);
    }

    public void setShowJumpButtons(boolean value) {
        put(KEY_PREF_SHOW_JUMP_BUTTONS, value);
    }

    public void setHomeDeactivation(boolean value) {
        put(KEY_PREF_HOME_DEACTIVATION, value);
    }

    public void setSpeedLevel(String value) {
        put(KEY_PREF_SPEED_LEVEL, value);
    }

    public void setScrollSpeed(int value) {
        LogHelper.log("setScrollSpeed : " + value);
        put(KEY_PREF_SCROLL_SPEED, value);
    }

    public void setWidgetTransparency(int value) {
        put(KEY_PREF_WIDGET_TRANSPARENCY, value);
    }

    public void setPinnedWidgetTransparency(int value) {
        put(KEY_PREF_PINNED_WIDGET_TRANSPARENCY, value);
    }

    public void setWidgetBackgroundColor(int value) {
        put(KEY_PREF_WIDGET_BACKGROUND_COLOR, value);
    }

    public void setWidgetBorderColor(int value) {
        put(KEY_PREF_WIDGET_BORDER_COLOR, value);
    }

    public void setWidgetIconColor(int value) {
        put(KEY_PREF_WIDGET_ICON_COLOR, value);
    }

    public void setWidgetSelectionColor(int value) {
        put(KEY_PREF_WIDGET_SELECTION_COLOR, value);
    }

    /**
     * Stored as the mode's integer value in decimal text; getPagingMode reads it back with
     * LangHelper.toInt and PagingMode.parse, so the two must stay in step.
     */
    public void setPagingMode(Eventor.PagingMode mode) {
        String value = "" + mode.getValue();
        put(KEY_PREF_PAGING_MODE, value);
    }


    public Eventor.PagingMode getPagingMode() {
        String value = getString(KEY_PREF_PAGING_MODE, "" + DefaultPrefs.PAGING_MODE.getValue());
        return  Eventor.PagingMode.parse(LangHelper.toInt(value));
    }


    /**
     * Converted to native display coordinates before storing, so getScrollStartPos must undo the
     * conversion with fromNativePos.
     */
    public void setScrollStartPos(Point pos) {

        Point2 nativePos = new Point2(DisplayHelper.toNativePos(mContext, pos));
        String posStr = nativePos.toString();
        put(KEY_PREF_SCROLL_START_POS, posStr);
    }


    public Point getScrollStartPos() {
        // Uses getScreenSize here, while loadDefaultPrefs centres the stored value on
        // getScreenRawSize; the two sizes can differ.
        Size screenSize = DisplayHelper.getScreenSize(mContext);
        Point defaultPos = new Point(screenSize.width / 2, screenSize.height / 2);

        // The default is android Point text; whenever Point2.fromString returns null for the
        // stored or default text, the check below supplies the screen centre.
        String posStr = getString(KEY_PREF_SCROLL_START_POS, defaultPos.toString());

        Point2 startPos = Point2.fromString(posStr);
        // Example: on a 1080x2400 screen the fallback is (540, 1200), treated as native and passed
        // through fromNativePos like stored values.
        if (startPos == null)
            startPos = new Point2(screenSize.width / 2, screenSize.height / 2);

        return DisplayHelper.fromNativePos(mContext, new Point(startPos.x, startPos.y));
    }


    /**
     * Stored as given, with no native conversion, unlike the scroll start position.
     */
    public void setWidgetPos(Point pos) {
        put(KEY_PREF_WIDGET_POS, new Point2(pos).toString());
    }

    public Point getWidgetPos() {
        Point defaultPos = new Point(DefaultPrefs.WIDGET_POS);
        String posStr = getString(KEY_PREF_WIDGET_POS, defaultPos.toString());
        Point2 widgetPos = Point2.fromString(posStr);
        // An unparsable value falls back to (0, 0), not to DefaultPrefs.WIDGET_POS.
        if (widgetPos == null)
            widgetPos = new Point2(0, 0);

        return new Point(widgetPos.x, widgetPos.y);
    }


    /**
     * One flag per action number, read through the inherited overload taking the action text and
     * KEY_PREF_ACTION_CONSUMED; unset actions count as not consumed.
     */
    public boolean getActionConsumed(int action) {
        return getBoolean("" + action, KEY_PREF_ACTION_CONSUMED, false);
    }

    public void setActionConsumed(int action, boolean value) {
        put("" + action, KEY_PREF_ACTION_CONSUMED, value);
    }


    /**
     * Writes every default explicitly and marks the app as no longer first-run. Several values
     * here are the getters' fallbacks too (paging delay, pinned transparency, light theme).
     */
    public void loadDefaultPrefs() {
        // Keys not written here, such as the widget border, icon and selection colours, home
        // deactivation and the server flags, keep any stored value and otherwise fall back to
        // their getter defaults.
        LogHelper.log(TAG, "loadDefaultPrefs");
        Size screenRawSize = DisplayHelper.getScreenRawSize(mContext);
        setFirstTime(false);
        // Records the installed version code alongside the defaults, read back through
        // getVersionCode.
        setVersionCode(AppHelper.getVersionCode(mContext));

        setLanguage(getDefaultLanguage());
        setTheme(ThemeValues.LIGHT);


        setPagingDelay(DefaultPrefs.PAGING_DELAY);
        setPagingMode(DefaultPrefs.PAGING_MODE);
        setReverseScrollDirection(false);
        setSpeedLevel(SpeedLevelValues.MEDIUM);
        // Must follow setSpeedLevel: getSpeedFromLevel reads the level just written, so the scroll
        // speed becomes MEDIUM's value.
        setScrollSpeed(getSpeedFromLevel());
        setInfinitePaging(false);
        setScrollTimeout(DefaultPrefs.SCROLL_TIMEOUT);
        setWidgetTransparency(DefaultPrefs.WIDGET_TRANSPARENCY);
        setPinnedWidgetTransparency(DefaultPrefs.PINNED_WIDGET_TRANSPARENCY);
        // Three quarters across and half down the raw screen, e.g. (810, 1200) on 1080x2400;
        // setWidgetPos stores it unconverted.
        setWidgetPos(new Point(screenRawSize.width * 3 / 4, screenRawSize.height / 2));
        setWidgetBackgroundColor(DefaultPrefs.WIDGET_BACKGROUND_COLOR);

        setShowScrollButtons(true);
        setShowJumpButtons(true);


        // Centre of the raw screen, e.g. (540, 1200) on 1080x2400, which setScrollStartPos
        // converts to native coordinates before storing.
        setScrollStartPos(new Point(screenRawSize.width / 2, screenRawSize.height / 2));
        setAccessibilityDisclosureAccepted(false);
        setIgnoreUmp(false);
    }


}
