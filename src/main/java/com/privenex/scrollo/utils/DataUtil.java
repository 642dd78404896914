/*
 * Holds a list of eleven input-method package names built by keyboardApps, as a fresh ArrayList on
 * every call, so a caller can modify it without changing later results.
 */
package com.privenex.scrollo.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DataUtil {

    private static List<String> keyboardApps( ) {
        List<String> apps = new ArrayList<String>();
        apps.add("com.syntellia.fleksy.keyboard");

        apps.add("com.google.android.inputmethod.latin");

        apps.add("com.cootek.smartinputv5");

        apps.add("com.touchtype.swiftkey");

        apps.add("com.nuance.swype.dtc");

        apps.add("com.jb.gokeyboard");

        apps.add("com.nuance.swype.trial");

        apps.add("com.nuance.swype");

        apps.add("com.touchtype.swiftkey.beta");


        apps.add("com.qisiemoji.inputmethod");

        apps.add("com.pinssible.fancykey");
        return apps;
    }

    public static void loadInitialExcludedApps(Context context){
        List<String> apps = new ArrayList<String>();
    }
}
