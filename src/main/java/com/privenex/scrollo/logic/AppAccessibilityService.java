package com.privenex.scrollo.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.privenex.scrollo.utils.UiUtil;
import com.privenex.taflib.helpers.LogHelper;

/**
 * The accessibility service the eventor dispatches its gestures through. i() gives the instance
 * only while it is connected: set in onServiceConnected, cleared in onUnbind and onDestroy.
 */
public class AppAccessibilityService extends AccessibilityService {
    public static String TAG = "AppAccessibilityService";

    static AppAccessibilityService sInstance = null;

    public static AppAccessibilityService i() {
        return sInstance;
    }

    public static boolean isValid() {
        return sInstance != null;
    }

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        sInstance = this;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        sInstance = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        sInstance = null;
        super.onDestroy();
    }

    /**
     * From API 31 on the close-system-dialogs broadcast is refused, so the global action is used.
     */
    public void closeNotificationPanel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            performGlobalAction(GLOBAL_ACTION_DISMISS_NOTIFICATION_SHADE);
        else
            UiUtil.closeNotificationBar(this);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            AppService.processAccessibilityEvent(event.getEventType(), event.getPackageName(),
                    event.getClassName());
    }

    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");
    }
}
