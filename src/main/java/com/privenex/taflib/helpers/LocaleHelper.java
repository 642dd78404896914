package com.privenex.taflib.helpers;

import android.content.res.Resources;

public class LocaleHelper {

    /**
     * The device's language code, e.g. "en", whatever locale the app itself shows.
     */
    public static String getLanguage() {
        return Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
    }
}
