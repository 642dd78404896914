/*
 * Tells whether the device runs API 23 (Marshmallow) or newer.
 */
package com.privenex.taflib.helpers;

import android.os.Build;

public class ApiHelper {

    public static boolean isFromMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
