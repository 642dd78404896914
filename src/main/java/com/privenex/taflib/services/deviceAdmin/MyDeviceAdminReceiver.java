/*
 * Forwards device admin broadcasts to the DeviceAdminManager obtained through
 * DeviceAdminManager.i; only enable and disable are logged, and only when Gtaf.isDebug() is true.
 */
package com.privenex.taflib.services.deviceAdmin;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Device admin receiver named by DeviceAdminManager; hands every admin event on to it.
 */
public class MyDeviceAdminReceiver extends DeviceAdminReceiver {
    public static String TAG = "MyDeviceAdminReceiver";

    /**
     * Passes the application context rather than the receiver's, which lives only for one
     * broadcast.
     */
    DeviceAdminManager manager(Context context){
        return DeviceAdminManager.i(context.getApplicationContext());
    }

    @Override
    public void onEnabled(Context context, Intent intent) {
        if(Gtaf.isDebug())LogHelper.log(TAG, "onEnabled");
        // The receiver context and intent go through unchanged, so the manager sees the broadcast
        // as delivered.
        manager(context).onEnabled(context, intent);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        if(Gtaf.isDebug())LogHelper.log(TAG, "onDisabled");
        manager(context).onDisabled(context, intent);
    }

    /**
     * Password events are forwarded without logging.
     */
    @Override
    public void onPasswordChanged(Context context, Intent intent) {
        manager(context).onPasswordChanged(context, intent);
    }

    @Override
    public void onPasswordFailed(Context context, Intent intent) {
        manager(context).onPasswordFailed(context, intent);
    }

    @Override
    public void onPasswordSucceeded(Context context, Intent intent) {
        manager(context).onPasswordSucceeded(context, intent);
    }
}
