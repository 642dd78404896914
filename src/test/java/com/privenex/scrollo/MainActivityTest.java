/*
 * Robolectric tests of the main screen. launch sets the accessibility and overlay permission state
 * before building MainActivity with a chosen intent action; press taps the activation button;
 * dialog checks the latest dialog's message; startedService takes the next started service and
 * checks that it targets AppService. Each test chains these helpers and asserts the button state,
 * dialogs, started activities and services.
 */
package com.privenex.scrollo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.events.RestartAppEvent;
import com.privenex.scrollo.logic.AppService;
import com.privenex.scrollo.ui.AboutFragment;
import com.privenex.scrollo.ui.ActivationButton;
import com.privenex.scrollo.ui.FragmentWrapperActivity;
import com.privenex.taflib.helpers.AppHelper;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    App app = (App) App.getContext();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    ActivationButton button;

    void launch(String action, boolean accessibility, boolean overlay) {
        // The system treats a service as enabled when its component name appears in this secure
        // setting.
        if (accessibility)
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                    "com.privenex.scrollo/com.privenex.scrollo.logic.AppAccessibilityService");
        ShadowSettings.setCanDrawOverlays(overlay);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out.
        controller = Robolectric.buildActivity(MainActivity.class, intent.setAction(action)).setup();
        activity = controller.get();
        button = activity.findViewById(R.id.start_server);
    }

    void press() {
        // A down and an up at the button's centre make a full tap; the width and height come from
        // the layout done by setup().
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            button.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), a,
                    button.getWidth() / 2f, button.getHeight() / 2f, 0));
        // A view posts its click on ACTION_UP, so the click runs only once the main looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    AlertDialog dialog(String msg) {
        // Fails unless the most recent dialog is still showing with exactly this message.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(msg, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        return d;
    }

    String startedService() {
        // Idled first so that a start posted by the tap has happened.
        ShadowLooper.idleMainLooper();
        // Each call takes one intent from the shadow's queue of started services, so repeated
        // checks see successive starts.
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(AppService.class.getName(), i.getComponent().getClassName());
        return i.getAction();
    }

    /** With both permissions the button starts and stops the server and follows the stored flag. */
    @Test
    public void startStop() {
        launch(Intent.ACTION_MAIN, true, true);
        assertEquals("Auto Scroll Free", activity.getSupportActionBar().getTitle());
        assertFalse(App.isPro());
        assertTrue(button.isOff());
        press();
        assertEquals(AppService.ACTION_START, startedService());
        // True then false without idling: after the looper runs, the button must show only the
        // last stored value.
        App.settings().setServerStarted(true);
        App.settings().setServerStarted(false);
        ShadowLooper.idleMainLooper();
        assertTrue(button.isOff());
        App.settings().setServerStarted(true);
        ShadowLooper.idleMainLooper();
        assertTrue(button.isOn());
        press();
        assertEquals(AppService.ACTION_STOP, startedService());
        // Pressing stop turns the button off at once, without waiting for the stored flag.
        assertTrue(button.isOff());
    }

    /** Missing accessibility shows the disclosure, then the permission dialog; missing overlay its own. */
    @Test
    public void permissionDialogs() {
        // Accessibility is missing: the first press shows the disclosure, and its positive button
        // opens accessibility settings and stores the acceptance.
        launch(Intent.ACTION_MAIN, false, true);
        press();
        assertTrue(button.isOff());
        dialog(app.getString(R.string.perm_msg_accessibility_disclosure))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(App.settings().isAccessibilityDisclosureAccepted());
        // Once the disclosure is accepted, the next press goes straight to the
        // enable-accessibility dialog and starts no service.
        press();
        dialog(app.getString(R.string.perm_msg_enableAccessibility));
        assertNull(shadowOf(app).getNextStartedService());

        // Relaunched with accessibility present but no overlay permission.
        launch(Intent.ACTION_MAIN, true, false);
        press();
        assertTrue(button.isOff());
        dialog(app.getString(R.string.perm_msg_enableOverlayPermission))
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        // The overlay settings screen is opened for this package's URI.
        assertEquals("package:com.privenex.scrollo", i.getDataString());
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** Settings and About open the wrapper activity, which shows the About fragment. */
    @Test
    public void menu() {
        launch(Intent.ACTION_MAIN, false, false);
        for (int id : new int[]{R.id.action_settings, R.id.action_about}) {
            shadowOf(activity).clickMenuItem(id);
            Intent i = shadowOf(app).getNextStartedActivity();
            assertEquals(FragmentWrapperActivity.class.getName(), i.getComponent().getClassName());
            // getIntExtra defaults to 0, so a missing extra fails the check.
            assertEquals(id == R.id.action_settings ? 1 : 2, i.getIntExtra(FragmentWrapperActivity.KEY_FRAGMENT, 0));
        }
        // Built by hand to check the About fragment directly.
        Intent about = new Intent(app, FragmentWrapperActivity.class)
                .putExtra(FragmentWrapperActivity.KEY_FRAGMENT, FragmentWrapperActivity.FRAGMENT_ABOUT);
        AppCompatActivity wrapper = Robolectric.buildActivity(FragmentWrapperActivity.class, about).setup().get();
        assertTrue(wrapper.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
    }

    /** The service's error and check-permission intents show their dialogs. */
    @Test
    public void serviceIntents() {
        // Launched with the service's actions instead of ACTION_MAIN; each shows its dialog on
        // start.
        launch(MainActivity.ACTION_CHECK_PERMISSIONS, false, true);
        dialog(app.getString(R.string.perm_msg_accessibility_disclosure));
        launch(MainActivity.ACTION_ACCESSIBILITY_ERROR, true, true);
        dialog(app.getString(R.string.msg_error_accessibilityServiceError));
    }

    /** A sticky restart event recreates the main screen; a version change stores the new code. */
    @Test
    public void restartAndUpdate() {
        launch(Intent.ACTION_MAIN, false, false);
        // Posted sticky so the running activity receives it; idling lets it recreate, after which
        // the controller returns a new instance and the sticky event has been removed.
        EventBus.getDefault().postSticky(new RestartAppEvent());
        ShadowLooper.idleMainLooper();
        assertNotSame(activity, controller.get());
        assertNull(EventBus.getDefault().getStickyEvent(RestartAppEvent.class));

        // Resetting the stored code to 0 and rerunning onCreate makes the app store its current
        // version code.
        App.settings().setVersionCode(0);
        app.onCreate();
        assertEquals(AppHelper.getVersionCode(app), App.settings().getVersionCode());
    }
}
