/*
 * Reads a system property through reflection on the hidden SystemProperties class and treats any
 * non-empty value as a match.
 */
package com.privenex.taflib.helpers;

import android.text.TextUtils;

public class XiaomiHelper {

    /**
     * True on MIUI, which sets the system property ro.miui.ui.version.name.
     */
    public static boolean isMiUi() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class)
                    .invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            // Any reflection failure is logged and reported as false.
            LogHelper.logx(e);
            return false;
        }
    }
}
