/*
 * Answers whether the app's main feature can run: hasStartConditions needs overlay permission and
 * an enabled accessibility service as reported by ServerManager, while
 * isAccessibilityServiceEnabled asks AccessibilityHelper about AppAccessibilityService directly.
 * hasAds is fixed at false.
 */
package com.privenex.scrollo.utils;

import com.privenex.scrollo.App;
import com.privenex.scrollo.logic.AppAccessibilityService;
import com.privenex.scrollo.logic.ServerManager;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.LogHelper;

public class FeatureUtil {

    public static boolean hasStartConditions () {
        try {

            if (!PermissionManager.hasOverlayPermission()) {
                return false;
            }


            if (!ServerManager.isAccessibilityServiceEnabled()) {
                return false;
            }


        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return true;
    }

    public static boolean isAccessibilityServiceEnabled() {
        try {
            if (!AccessibilityHelper.isAccessibilityServiceEnabled(App.getContext(), AppAccessibilityService.class)) {
                return false;
            }

        } catch (Exception e) {
            // Any failure while querying counts as the service being disabled.
            LogHelper.logx(e);
            return false;
        }

      return true;
    }

    public static boolean hasAds() {
        return false;
    }

}
