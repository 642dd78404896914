/*
 * Writes debug lines and exceptions to the Android log under the shared TAG or a given tag, with
 * an optional method prefix.
 */
package com.privenex.taflib.helpers;

import android.util.Log;

public class LogHelper {
    public static String TAG = "Gtaf";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void log(String tag, String method, String msg) {
        Log.d(tag, method + " : " + msg);
    }

    /**
     * String.valueOf passes "null" when the exception has no message.
     */
    public static void logx(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }

    public static void logx(String tag, String method, Throwable e) {
        Log.e(tag, method + " : " + e.getMessage(), e);
    }
}
