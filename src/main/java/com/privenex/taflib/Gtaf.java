package com.privenex.taflib;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Library-wide state: the application context and whether the app is a debuggable build.
 */
public class Gtaf {

    private static Context sContext;
    private static boolean sDebug;

    /**
     * Safe to call repeatedly; the application context of the given context is kept.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sDebug = (sContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * False until init() has run.
     */
    public static boolean isDebug() {
        return sDebug;
    }
}
