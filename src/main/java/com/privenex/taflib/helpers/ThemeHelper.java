package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.TypedValue;

import androidx.core.content.ContextCompat;

public class ThemeHelper {

    /**
     * The resource a theme attribute points to, or 0 when the theme does not set it.
     */
    public static int getResourceId(Context context, int attr) {
        return resolve(context, attr).resourceId;
    }

    /**
     * The color a theme attribute holds, directly or through a color resource.
     */
    public static int getColor(Context context, int attr) {
        TypedValue value = resolve(context, attr);
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        return ContextCompat.getColor(context, value.resourceId);
    }

    private static TypedValue resolve(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        return value;
    }
}
