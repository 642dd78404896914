package com.privenex.taflib.helpers;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class AccessibilityHelper {

    /**
     * True when the service is listed in Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES, a
     * ':'-separated list of flattened component names (full or short form).
     */
    public static boolean isAccessibilityServiceEnabled(Context context, Class<?> serviceClass) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (enabled == null)
            return false;
        ComponentName service = new ComponentName(context, serviceClass);
        for (String name : enabled.split(":")) {
            if (service.equals(ComponentName.unflattenFromString(name)))
                return true;
        }
        return false;
    }

    /**
     * Opens the system accessibility settings from the activity, or from the context as a new task
     * when no activity is given.
     */
    public static void openAccessibilitySettingsForEnable(Activity activity, Context context) {
        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
