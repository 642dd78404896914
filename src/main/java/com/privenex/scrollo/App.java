package com.privenex.scrollo;

import android.app.Application;
import android.content.Context;

import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.utils.UpdateUtil;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Application entry: sets up the library and the settings singleton, writes the defaults on the
 * first run and runs the update steps when the version code changes.
 */
public class App extends Application {
    public static String TAG = "App";

    /**
     * Turns every pro check on; false in this build, so pro comes only from a stored upgrade.
     */
    public static final boolean FORCE_PRO = false;
    public static final String VENDOR_EMAIL = "support@example.com";

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        Gtaf.init(sContext);
        SettingsHelper.load(sContext);

        if (settings().getFirstTime())
            settings().loadDefaultPrefs();

        int oldVersion = settings().getVersionCode();
        int newVersion = AppHelper.getVersionCode(sContext);
        if (oldVersion != newVersion) {
            LogHelper.log(TAG, "update " + oldVersion + " -> " + newVersion);
            UpdateUtil.runUpdates(oldVersion, newVersion);
            settings().setVersionCode(newVersion);
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * The application context in the language chosen in the settings.
     */
    public static Context getLocalizedContext() {
        return LocaleContextWrapper.wrap(sContext, settings().getLanguage());
    }

    public static SettingsHelper settings() {
        return SettingsHelper.i();
    }

    public static boolean isPro() {
        return FORCE_PRO || settings().getIsAppUpgraded();
    }
}
