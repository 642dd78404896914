/*
 * Builds the AlertDialogs that ask the user to grant overlay and accessibility access, and opens
 * the matching system settings screens. The string-message overloads supply a default title from
 * the app name and a null dismiss callback where missing, then funnel into the six-argument
 * createRequestPermissionDialog, which adds a cancel button and a dismiss hook. The variant taking
 * message and action resource ids builds its own dialog with only a positive button. Dialogs are
 * returned unshown, and each positive action runs its Runnable from the button's click listener.
 */
package com.privenex.scrollo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.taflib.helpers.AccessibilityHelper;
import com.privenex.taflib.helpers.ApiHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ResHelper;
import com.privenex.taflib.helpers.ThemeHelper;

public class PermissionManager {

    public static  String TAG = "PermissionManager";


    public static AppCompatDialog createAccessibilityErrorDialog (final Activity activity){

        // Texts come from the localized context, which also launches the fallback settings screen.
        final Context context = App.getLocalizedContext();
        String msg = context.getResources().getString(R.string.msg_error_accessibilityServiceError);

        return createRequestPermissionDialog(activity, msg , R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            AccessibilityHelper.openAccessibilitySettingsForEnable(activity, context );
                        } catch (Exception ex) {
                            LogHelper.logx(ex);
                            // If the accessibility-specific screen cannot be opened, the general
                            // Settings screen is used; FLAG_ACTIVITY_NEW_TASK is needed because
                            // the start goes through a context rather than the activity.
                            final Intent intent = new Intent(Settings.ACTION_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    }
                }
        );
    }

    /**
     * Asks for agreement with the accessibility disclosure text, titled from its own resource
     * rather than the app name.
     */
    public static AppCompatDialog createRequestAccessibilityDisclosureDialog(final Activity activity,
                                                                         final Runnable cb){
       String msg = App.getLocalizedContext().getString(R.string.perm_msg_accessibility_disclosure);

       return createRequestPermissionDialog(activity,
                ResHelper.getResString(App.getLocalizedContext(), R.string.perm_msg_accessibility_disclosure_title),
                msg,
                R.string.perm_msg_disclosure_agree, new Runnable() {
            @Override
            public void run() {
                // Agreeing records the acceptance before opening the accessibility settings and
                // only then runs the optional cb.
                SettingsHelper.i().setAccessibilityDisclosureAccepted(true);
                AccessibilityHelper.openAccessibilitySettingsForEnable(activity, App.getContext());
                if (cb != null)
                    cb.run();
            }
        });
    }

    /**
     * Asks to enable the accessibility service; the action goes straight to its settings screen
     * without the disclosure step or a fallback.
     */
    public static AppCompatDialog createRequestAccessibilityPermissionDialog
                                        (final Activity activity){
        String msg = App.getLocalizedContext().getString(R.string.perm_msg_enableAccessibility);

        return createRequestPermissionDialog(activity, msg, R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        AccessibilityHelper.openAccessibilitySettingsForEnable(activity, App.getContext());
                    }
                });
    }

    /**
     * Uses the app name as title and passes no dismiss callback.
     */
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,
                                                                String msg,
                                                                 int resPositiveAction,
                                                                 final Runnable positiveCB){
        return createRequestPermissionDialog(activity,
                ResHelper.getResString(App.getLocalizedContext() , R.string.app_name),
                msg,
                resPositiveAction,
                positiveCB,
                null);
    }

    public static boolean hasOverlayPermission() {
        // Settings.canDrawOverlays exists from API 23; on older releases the check is skipped and
        // the permission counts as granted.
        if (ApiHelper.isFromMarshmallow()) {
            return Settings.canDrawOverlays(App.getContext());
        }
        return true;
    }


    public static void showOverlayPermissionSettings(final Activity activity){
        // The package: URI opens this app's own entry in the overlay permission screen; request
        // code 10 comes back to the activity's onActivityResult.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + App.getContext().getPackageName()));

        // Nothing is started from an activity that is already finishing.
        if (!activity.isFinishing())
            activity.startActivityForResult(intent, 10);
    }


    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,
                                                               String title,
                                                               String msg,
                                                               int resPositiveAction,
                                                               final Runnable positiveCB){
        return createRequestPermissionDialog(activity, title, msg, resPositiveAction, positiveCB, null);
    }

    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,
                                                                String msg,
                                                                int resPositiveAction,
                                                                final Runnable positiveCB,
                                                                final Runnable dismissCB){
        return createRequestPermissionDialog(activity,
                                                ResHelper.getResString(App.getLocalizedContext() , R.string.app_name),
                                                msg,
                                                resPositiveAction,
                                                positiveCB,
                                                dismissCB);
    }
    public static AppCompatDialog createRequestPermissionDialog(final Activity activity,
                                                                final String title,
                                                                final String msg,
                                                                int resPositiveAction,
                                                                final Runnable positiveCB,
                                                                final Runnable dismissCB){

        // The dialog theme is read from the activity's customDialog attribute, so it follows the
        // activity's current theme.
        int theme = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, theme);


        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(msg);

        // A null listener makes cancel just close the dialog, which still triggers the dismiss
        // listener.
        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setPositiveButton(resPositiveAction, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // positiveCB is run without a null check, so every caller must pass one.
                positiveCB.run();
            }
        });

        // Runs for every dismissal, including the positive button, cancel and back.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissCB != null)
                    dismissCB.run();
            }
        });
        return builder.create();
    }

    /**
     * Resolves both texts from resource ids through the localized context and, unlike the
     * six-argument builder, adds no cancel button and no dismiss listener, leaving the positive
     * action as the only button.
     */
    public static AppCompatDialog createRequestPermissionDialog(
            final Activity activity,
            int msgRes,
            int actionRes,
            final Runnable positiveCB){
        String title = ResHelper.getResString(App.getLocalizedContext() , R.string.app_name);
        String message = App.getLocalizedContext().getString(msgRes);
        int resourceId = ThemeHelper.getResourceId(activity, R.attr.customDialog);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, resourceId);

        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(title);
        builder.setMessage(message);

        builder.setPositiveButton(actionRes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                positiveCB.run();
            }
        });

        return builder.create();
    }


    /**
     * Built on the resource-id variant, so the user sees only the settings button here.
     */
    public static AppCompatDialog createRequestOverlayPermissionDialog(final Activity activity){

        return createRequestPermissionDialog(activity, R.string.perm_msg_enableOverlayPermission,
                R.string.perm_action_openSettings,
                new Runnable() {
                    @Override
                    public void run() {
                        // start manage overlay permission screen for enabling it
                        PermissionManager.showOverlayPermissionSettings(activity);
                    }
                });
    }

}
