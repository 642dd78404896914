/*
 * Answers questions about packages through the PackageManager: the app's own label, a package's
 * first install time, and whether a package has a launcher entry or a home screen activity.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public class PackageHelper {

    public static String getAppLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * 0 when the package is not installed.
     */
    public static long getAppFirstInstallTime(Context context, String packageName) {
        try {
            // Flags 0 ask for the basic PackageInfo, which already carries firstInstallTime.
            return context.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
            return 0;
        }
    }

    /**
     * True when the package has a launcher entry.
     */
    public static boolean isLaunchable(Context context, String packageName) {
        // A null name gives false before the package manager is asked.
        return packageName != null
                && context.getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }

    /**
     * True when the package holds a home screen activity.
     */
    public static boolean isLauncher(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        // Each activity resolving the MAIN/HOME intent is checked; a null packageName matches
        // none, since equals(null) is false.
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.packageName.equals(packageName))
                return true;
        }
        return false;
    }
}
