package com.privenex.scrollo.utils;

import android.os.Build;

/**
 * Small checks of the running platform.
 */
public class Util {

    public static boolean isFromKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
