package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * A context whose resources resolve in a chosen language, e.g. for Activity.attachBaseContext.
 */
public class LocaleContextWrapper extends ContextWrapper {

    public LocaleContextWrapper(Context base) {
        super(base);
    }

    /**
     * The configuration is copied and gets the locale of the language code, so strings, layouts
     * and layout direction follow that language.
     */
    public static ContextWrapper wrap(Context context, String lang) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(new Locale(lang));
        return new LocaleContextWrapper(context.createConfigurationContext(config));
    }
}
