/*
 * Turns service commands (start, stop, scroll up or down, or any action with a Bundle of
 * arguments) into Intents aimed at AppService and delivers each one through startService, which
 * posts the start call to the main looper. Status checks read the accessibility state through
 * FeatureUtil and the stored started flag through SettingsHelper. When the accessibility service
 * fails, alertAccessibilityError either toasts or brings MainActivity forward with an error
 * action.
 */
package com.privenex.scrollo.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.utils.FeatureUtil;
import com.privenex.scrollo.utils.PermissionManager;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;
import com.privenex.taflib.helpers.XiaomiHelper;

public class ServerManager {
    private static String TAG = "ServerManager";

    /**
     * In the activity branch, FLAG_ACTIVITY_NEW_TASK lets the start succeed from a non-Activity
     * context such as a service. SINGLE_TOP with CLEAR_TOP reuses a running MainActivity instead
     * of stacking a second one.
     */
    static public void alertAccessibilityError(final Context context) {
        LogHelper.log(TAG, "alertAccessibilityError");

        boolean showWarning;
        // On MIUI, or on Android 10+ without the overlay permission,
        // a toast is shown instead of opening the activity
        if (XiaomiHelper.isMiUi() ||
                ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                        !PermissionManager.hasOverlayPermission())) {
            showWarning = true;
        } else {
            showWarning = false;
        }

        if (showWarning) {
            MsgHelper.toastSlow(context, R.string.msg_error_accessibilityServiceError);
        } else {
            Intent intentDialog = new Intent(context, MainActivity.class);
            intentDialog.setAction(MainActivity.ACTION_ACCESSIBILITY_ERROR);
            intentDialog.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

            context.startActivity(intentDialog);

        }
    }

    /**
     * Any exception from the feature check is logged and reported as false, so callers treat a
     * failed check the same as a disabled service.
     */
    static public boolean isAccessibilityServiceEnabled() {
        boolean ret = false;
        try {
            ret = FeatureUtil.isAccessibilityServiceEnabled();
        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return ret;
    }

    /**
     * When the start conditions fail, this also writes false into the stored flag, so a stale
     * started value is cleared as a side effect of only asking.
     */
    static public boolean isStarted() {
        if (!FeatureUtil.hasStartConditions()) {
            SettingsHelper.i().setServerStarted(false);


            return false;
        } else {
            return SettingsHelper.i().getServerStarted();
        }
    }

    public static void scrollDown() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_SCROLL_DOWN);
        startService(intent);
    }

    public static void scrollUp() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_SCROLL_UP);
        startService(intent);

    }

    /**
     * The caller picks the action, and args travels under EXTRA_ARGS for AppService to read.
     */
    public static void sendAction(String action, Bundle args) {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.putExtra(AppService.EXTRA_ARGS, args);
        intent.setAction(action);
        startService(intent);

    }

    public static void start() {
        LogHelper.log(TAG, "start");
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_START);
        startService(intent);

    }

    public static void stop() {
        Intent intent = new Intent(App.getContext(), AppService.class);
        intent.setAction(AppService.ACTION_STOP);
        startService(intent);
    }


    /**
     * Posting to the main looper means this returns before the service start is issued, and
     * commands sent from any thread are started in post order. On Android 8.0 and later the
     * platform requires the started service to call startForeground shortly after each such start.
     */
    public static void startService(final Intent query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    App.getContext().startForegroundService(query);
                } else {
                    App.getContext().startService(query);
                }
            }
        });

    }

    /**
     * Takes a caller-built Intent through the same main-looper start path.
     */
    public static void sendServerQuery(Intent query) {
        startService(query);
    }
}
