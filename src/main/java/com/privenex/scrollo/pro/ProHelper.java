/*
 * Builds the pro-feature prompt dialog and keeps stored settings consistent with the pro state.
 * Every public dialog entry point funnels into setupDialog, which builds a themed alert. Its
 * positive button runs the caller's callback, and its negative button only dismisses.
 * updateProState saves the flag and then calls applyProState. Unless FORCE_PRO is set,
 * applyProState moves a non-pro install back onto an allowed scroll speed.
 */
package com.privenex.scrollo.pro;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class ProHelper {
    static String TAG = "ProHelper";

    /**
     * Returns the dialog without showing it, so the caller decides when to call show.
     */
    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, int messageRes, Runnable upgradeCallback) {
        String msg = activity.getResources().getString(messageRes);
        return setupDialog(activity, msg, upgradeCallback);
    }

    public static AppCompatDialog getProFeatureMsgDialog(Activity activity, String msg, Runnable upgradeCallback) {
        return setupDialog(activity, msg, upgradeCallback);
    }

    /**
     * Same dialog as getProFeatureMsgDialog, but shown immediately.
     */
    public static void showProMessage(Activity activity, int messageRes, Runnable upgradeCallback) {
        String msg = activity.getResources().getString(messageRes);
        AppCompatDialog dlg = setupDialog(activity, msg, upgradeCallback);
        dlg.show();
    }


    /**
     * upgradeCallback must not be null, because the positive button calls run on it without a
     * check.
     */
    private static AppCompatDialog setupDialog(Activity activity, String msg, final Runnable upgradeCallback) {
        String title = activity.getString(R.string.pro_proFeatureDialog_title);
        // The dialog theme is resolved from the customDialog attribute of the activity's current
        // theme, so each app theme can style it.
        int themeId =ThemeHelper.getResourceId(activity, com.privenex.scrollo.R.attr.customDialog);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, themeId);

        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder
                .setPositiveButton(R.string.pro_proFeatureDialog_okBtn,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        upgradeCallback.run();
                    }
                });

        // A null listener means the cancel button only dismisses the dialog.
        alertDialogBuilder.setNegativeButton(R.string.pro_proFeatureDialog_cancelBtn, null);
        return alertDialogBuilder.create();
    }

    /**
     * The name depends on App.isPro, so the result differs before and after an upgrade.
     */
    public static String getAppTitle(Context context) {
        if (App.isPro())
            return context.getResources().getString(R.string.app_name_pro);
        else
            return context.getResources().getString(R.string.app_name_free);
    }

    public static void alertSpeedRestriction(Activity activity, Runnable goProCallback ) {
        String msg = activity.getResources().getString(R.string.pro_proFeatureDialog_speedRestrictionMsg);
        AppCompatDialog dlg = setupDialog(activity, msg, goProCallback);

        dlg.show();
    }

    public static void applyProState(boolean isPro) {

        // Free users may keep only speeds 10, 55 and 80. For example, a saved speed of 30 is
        // replaced by the speed of level "55".
        if (! App.FORCE_PRO && ! isPro) {
            // check speed level premium
            if (    App.settings().getScrollSpeed() != LangHelper.toInt("10")
                    && App.settings().getScrollSpeed() != LangHelper.toInt("55")
                    && App.settings().getScrollSpeed() != LangHelper.toInt("80") ) {
                // restrict other levels
                App.settings().setSpeedLevel("55");
                // The level is set first because getSpeedFromLevel derives the speed from the
                // level just stored.
                App.settings().setScrollSpeed(App.settings().getSpeedFromLevel());
            }

        }
    }

    /**
     * The flag is saved before applyProState runs, so later reads of App settings already see the
     * new state.
     */
    public static void updateProState(boolean isPro) {
        App.settings().setIsAppUpgraded(isPro);

        applyProState(isPro);

    }
}
