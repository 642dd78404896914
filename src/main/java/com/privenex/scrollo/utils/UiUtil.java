/*
 * Maps the stored theme preference to style resources, applies them to activities and themed
 * contexts, and tints or fades drawables with colors read from theme attributes. The getters
 * return -1 to mean "keep the activity's declared theme", and the apply methods check for -1
 * before calling setTheme. The icon helpers read a color from the activity's current theme and
 * pass it to the Drawable-and-color overload.
 */
package com.privenex.scrollo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.ThemeValues;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class UiUtil {
    /**
     * Android applies a theme only to views created after setTheme, so call this before the
     * activity inflates its layout; a preference that is neither DARK nor LIGHT leaves the
     * declared theme in place.
     */
    public static void applyTheme(Activity activity) {
        int theme = -1;
        String themePref = App.settings().getTheme();
        LogHelper.log("themePref "+themePref);

        if (themePref.equals(ThemeValues.DARK)) {
            theme = R.style.AppTheme_Dark;
        } else if (themePref.equals(ThemeValues.LIGHT)) {
            theme = R.style.AppTheme_Light;
        }
        if (theme != -1)
            activity.setTheme(theme);
    }


    /**
     * Returns -1 for DARK and for any unrecognized value, so only LIGHT yields a style; callers
     * must treat -1 as "no override".
     */
    public static int getActivityTheme() {
        int theme = -1;
        String themePref = App.settings().getTheme();

        if (themePref.equals(ThemeValues.DARK)) {
            theme = -1;
        } else if (themePref.equals(ThemeValues.LIGHT)) {
            theme = R.style.AppTheme_Light;
        }
        return theme;
    }

    /**
     * Never returns -1: any preference other than LIGHT, including an unknown value, resolves to
     * AppTheme_Dark.
     */
    public static ContextThemeWrapper getAppThemedContext(Context context) {
        String themePref = App.settings().getTheme();
        int theme = R.style.AppTheme_Dark;
        if (themePref.equals(ThemeValues.LIGHT)) {
            theme = R.style.AppTheme_Light;
        }
        return new ContextThemeWrapper(context, theme);

    }


    /**
     * Same -1 convention as getActivityTheme, but LIGHT maps to the settings-specific light style.
     */
    public static int getSettingsTheme() {
        int theme = -1;
        String themePref = App.settings().getTheme();
        if (themePref.equals(ThemeValues.DARK)) {
            theme = -1;
        } else if (themePref.equals(ThemeValues.LIGHT)) {
            theme = R.style.AppTheme_Light_Settings;
        }
        return theme;
    }

    public static void applySettingsTheme(Activity activity) {
        int theme = getSettingsTheme();
        if (theme != -1)
            activity.setTheme(theme);
    }

    /**
     * Reads the customDialog attribute from the app-themed context rather than the caller's theme,
     * so the dialog style follows the preference.
     */
    public static int getDialogTheme(Context context) {
        return ThemeHelper.getResourceId(getAppThemedContext(context),R.attr.customDialog);
    }

    public static int getDynamicDialogTheme(Context context) {
        return ThemeHelper.getResourceId(getAppThemedContext(context), R.attr.customDynamicDialog);
    }



    /**
     * Callers should use the returned wrapper, which is the object that carries the tint.
     */
    public static Drawable tintIcon(Drawable drawable, int color) {
        Drawable wrappedIcon = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedIcon, color);

        return wrappedIcon;
    }

    public static Drawable tintIcon(Context context, int drawableId, int color)
    {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, drawableId));
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        DrawableCompat.setTint(drawable.mutate(), color);

        return drawable;
    }

    public static Drawable tintIcon(Activity activity, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableId);
        return tintIcon(activity, drawable);
    }

    public static Drawable tintIcon(Activity activity, Drawable drawable) {
        // The color comes from the activity's own theme, so the result depends on which theme was
        // applied to that activity.
        int iconTint = ThemeHelper.getColor(activity, R.attr.myIconTint);
        return tintIcon(drawable, iconTint);
    }

    public static Drawable tintSettingIcon(Activity activity, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(activity, drawableId);
        return tintSettingIcon(activity, drawable);
    }

    public static Drawable tintSettingIcon(Activity activity, Drawable drawable) {
        int color = ThemeHelper.getColor(activity, R.attr.settingIconTint);
        return tintIcon(drawable, color);
    }

    public static Drawable tintDisabledIcon(Activity activity, int drawableId) {
        int tint = ThemeHelper.getColor(activity, R.attr.disabledBtnIconBackground);
        return tintIcon(activity, drawableId, tint);
    }

    public static Drawable setAlpha(Drawable drawable, float alpha) {
        // alpha is a 0..1 fraction scaled to 0..255 and truncated, for example 0.5 gives 127; the
        // drawable is changed in place and also returned.
        int newAlpha = (int)(alpha*255);
        drawable.setAlpha(newAlpha);
        return drawable;
    }

    public static void closeNotificationBar(Context context)
    {
        // The system-dialogs broadcast asks open system windows, such as the notification shade,
        // to close.
        Intent closeNotificationBar = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeNotificationBar);
    }

    public static void applyLockTheme(Activity activity) {
        // Ignores the preference and always uses the dark style.
        activity.setTheme(R.style.AppTheme_Dark);

    }
}
