package com.privenex.scrollo;

import com.google.android.ump.UserMessagingPlatform;
import com.privenex.scrollo.logic.AppAccessibilityService;
import com.privenex.scrollo.logic.AppService;
import com.privenex.scrollo.prefs.SettingsHelper;
import com.privenex.scrollo.widget.Widget;
import com.privenex.taflib.services.deviceAdmin.DeviceAdminManager;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

/**
 * The application under test (robolectric.properties): Robolectric keeps the classes' static
 * state from one test to the next, so the singletons (the default EventBus among them) are
 * dropped before the real App starts.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        clear(SettingsHelper.class, AppService.class, AppAccessibilityService.class, Widget.class,
                DeviceAdminManager.class, UserMessagingPlatform.class, EventBus.class);
        super.onCreate();
    }

    private static void clear(Class<?>... classes) {
        try {
            for (Class<?> cls : classes) {
                for (Field field : cls.getDeclaredFields()) {
                    if (java.lang.reflect.Modifier.isStatic(field.getModifiers())
                            && field.getType() == cls || field.getName().equals("sInfo")) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
