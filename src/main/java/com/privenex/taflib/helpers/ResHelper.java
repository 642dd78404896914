/*
 * Looks up string and color resources by id; ContextCompat resolves colors against the context's
 * theme where supported.
 */
package com.privenex.taflib.helpers;

import android.content.Context;

import androidx.core.content.ContextCompat;

public class ResHelper {

    public static String getResString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static int getResColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }
}
