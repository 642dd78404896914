/*
 * Tests the DeviceAdminManager singleton using a listener that records each callback as a string
 * in mEvents, so the order of all events can be checked in one assertion. enableDeviceAdmin starts
 * the add-device-admin request for a result from a MainActivity. The test reads that request back
 * from the shadow activity and feeds results to onActivityResult. The receiver's broadcasts are
 * delivered directly, and the active admin is set on the shadow policy manager.
 */
package com.privenex.taflib.services.deviceAdmin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.privenex.scrollo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceAdminManagerTest {
    /**
     * Event log, in call order.
     */
    List<String> mEvents = new ArrayList<>();
    DeviceAdminManager.Listener mListener = new DeviceAdminManager.Listener() {
        @Override public void onEnableResult(Boolean result) { mEvents.add("result " + result); }
        @Override public void onEnabled(Context context) { mEvents.add("enabled"); }
        @Override public void onDisabled(Context context) { mEvents.add("disabled"); }
        @Override public void onPasswordChanged(Context context) { mEvents.add("password"); }
    };

    /** Enable request, its result and the receiver's admin events reach listeners; disable removes the admin. */
    @Test
    public void enableAndEvents() {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DeviceAdminManager m = DeviceAdminManager.i(app);
        m.addListener(mListener);
        ComponentName admin = new ComponentName(app, MyDeviceAdminReceiver.class);

        m.enableDeviceAdmin(activity);
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, sent.intent.getAction());
        // The request names this app's receiver as the admin to add.
        assertEquals(admin, sent.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        // The matching request code is handled, returning true, for both OK and cancelled results,
        // and the listener gets true and false respectively; any other code returns false and
        // reports nothing.
        assertTrue(m.onActivityResult(sent.requestCode, Activity.RESULT_OK, null));
        assertTrue(m.onActivityResult(sent.requestCode, Activity.RESULT_CANCELED, null));
        assertFalse(m.onActivityResult(sent.requestCode + 1, Activity.RESULT_OK, null));

        MyDeviceAdminReceiver receiver = new MyDeviceAdminReceiver();
        // Enabled, password-changed and disabled are sent in that order, so the log must follow
        // that order.
        for (String a : new String[]{DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED,
                DeviceAdminReceiver.ACTION_PASSWORD_CHANGED, DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED})
            receiver.onReceive(activity, new Intent(a));
        assertEquals("[result true, result false, enabled, password, disabled]", mEvents.toString());

        // Marks the admin active on the shadow so isDeviceAdminEnabled sees it; disableDeviceAdmin
        // must then remove it.
        shadowOf(m.getPolicyManager()).setActiveAdmin(admin);
        assertTrue(m.isDeviceAdminEnabled());
        m.disableDeviceAdmin();
        assertFalse(m.isDeviceAdminEnabled());
    }
}
