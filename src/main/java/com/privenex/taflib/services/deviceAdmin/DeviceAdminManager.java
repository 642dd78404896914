/*
 * Wraps the platform DevicePolicyManager for one device-admin receiver component. It checks and
 * removes that admin, reads and sets the minimum password length under it, and starts the system
 * screen that asks the user to activate it. The hosting activity or fragment must forward the
 * activation outcome to onActivityResult. The on* event methods pass admin events on to registered
 * listeners. The static accessor hands out one shared instance, so the context, policy manager,
 * receiver and listener list stay held by that instance.
 */
package com.privenex.taflib.services.deviceAdmin;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.WeakArrayList;

import java.util.Iterator;

public class DeviceAdminManager {
    /**
     * Request code for the activation screen; onActivityResult handles only results carrying this
     * same value.
     */
    static final int REQUEST_ENABLE = 50;

    public static String TAG = "DeviceAdminManager";
    Context mContext;
    DevicePolicyManager mDevicePolicyManager;
    ComponentName mDeviceAdminReceiver;
    WeakArrayList<Listener> mListeners;

    private static DeviceAdminManager sInstance;

    /**
     * Lazily creates the shared instance on the first call; synchronized so two threads cannot
     * each build one. Only the first caller's context is kept, and later context arguments are
     * ignored.
     */
    public static synchronized DeviceAdminManager i(Context context){
        if (sInstance==null) {
            sInstance = new DeviceAdminManager(context);
        }
        return sInstance;
    }

    public DeviceAdminManager(Context c){
        mContext = c;
        mDevicePolicyManager = (DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Every policy call and the activation intent refer to this one receiver component.
        mDeviceAdminReceiver = new ComponentName(mContext, MyDeviceAdminReceiver.class);
        mListeners = new WeakArrayList<Listener>();
    }

    public void disableDeviceAdmin(){
        if(Gtaf.isDebug())LogHelper.log(TAG, "disableDeviceAdmin");
        // Removal is only requested while the receiver is active, so calling this when already
        // inactive does nothing.
        if(isDeviceAdminEnabled()){
            mDevicePolicyManager.removeActiveAdmin(mDeviceAdminReceiver);

        }
    }

    /**
     * The screen's result arrives in this activity's onActivityResult, which must pass it on to
     * onActivityResult here for listeners to hear of it.
     */
    public void enableDeviceAdmin(AppCompatActivity c){

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                mDeviceAdminReceiver);
        c.startActivityForResult(intent, REQUEST_ENABLE);
    }

    public void enableDeviceAdmin(Fragment f){

        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                mDeviceAdminReceiver);
        f.startActivityForResult(intent, REQUEST_ENABLE);

    }

    public void addListener(Listener l){
        mListeners.add(l);
    }
    public DevicePolicyManager getPolicyManager(){
        return mDevicePolicyManager;
    }
    public boolean isDeviceAdminEnabled(){
        return mDevicePolicyManager.isAdminActive(mDeviceAdminReceiver);
    }

    /**
     * Any exception from the policy manager is logged and 0 is returned, so 0 can mean either no
     * minimum or a failed read.
     */
    public int getMinPasswordLength(){
        int ret =0;
        try {
            ret = mDevicePolicyManager.getPasswordMinimumLength(mDeviceAdminReceiver);
        } catch (Exception e){
            LogHelper.logx(e);
        }
        return ret;
    }
    /**
     * The platform throws SecurityException when the receiver is not an active admin; it is logged
     * and swallowed here, so the caller gets no sign of a failed set.
     */
    public void  setMinPasswordLength(int len){
        try {
            mDevicePolicyManager.setPasswordMinimumLength(mDeviceAdminReceiver, len);
        } catch (Exception e){
            LogHelper.logx(e);
        }
    }
    /**
     * Returns true when the result belongs to the activation request, so the caller can stop
     * handling it. Every listener then gets onEnableResult, true only for RESULT_OK; for example a
     * cancelled screen gives RESULT_CANCELED and so false.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data){
        if(Gtaf.isDebug())LogHelper.log(TAG, "onActivityResult");

        if(requestCode==REQUEST_ENABLE){
            if(resultCode == Activity.RESULT_OK){
                if(Gtaf.isDebug())LogHelper.log(TAG, "REQUEST_ENABLE");
            }
            Iterator<Listener> iterator = mListeners.iterator();
            while(iterator.hasNext()){
                Listener l = iterator.next();
                l.onEnableResult(resultCode == Activity.RESULT_OK);
            }
            return true;
        }

        return false;
    }

    public void removeListener(Listener l){
        mListeners.remove(l);
    }

    /**
     * Each of these event methods fans one admin event out to every registered listener; the
     * intent argument is not passed on.
     */
    public void onDisabled(Context context, Intent intent){
        Iterator<Listener> iterator = mListeners.iterator();
        while(iterator.hasNext()){
            Listener l = iterator.next();
            l.onDisabled(context);
        }
    }
    public void onEnabled(Context context, Intent intent){
        Iterator<Listener> iterator = mListeners.iterator();
        while(iterator.hasNext()){
            Listener l = iterator.next();
            l.onEnabled(context);
        }
    }
    public void onPasswordChanged(Context context, Intent intent){
        Iterator<Listener> iterator = mListeners.iterator();
        while(iterator.hasNext()){
            Listener l = iterator.next();
            l.onPasswordChanged(context);
        }
    }
    public void onPasswordFailed(Context context, Intent intent){
        Iterator<Listener> iterator = mListeners.iterator();
        while(iterator.hasNext()){
            Listener l = iterator.next();
            l.onPasswordFailed(context);
        }
    }
    public void onPasswordSucceeded(Context context, Intent intent){
        Iterator<Listener> iterator = mListeners.iterator();
        while(iterator.hasNext()){
            Listener l = iterator.next();
            l.onPasswordSucceeded(context);
        }
    }

    /**
     * Base class with empty handlers, so a subclass overrides only the events it cares about.
     */
    public static class Listener {
        public void onEnableResult(Boolean result){}
        public void onDisabled(Context context){}
        public void onEnabled(Context context){}
        public void onPasswordChanged(Context context){}
        public void onPasswordFailed(Context context){}
        public void onPasswordSucceeded(Context context){}
    }
}
