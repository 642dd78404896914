/*
 * Robolectric tests cover three helpers: DataValidator's static checks, the permission-request
 * dialog built by PermissionManager, and UiUtil's theme choice from the stored theme setting. The
 * permission test runs in a TestHostActivity so the AlertDialog gets a themed window. It counts
 * callback runs in an int array that the lambdas can change. The theme test writes to the shared
 * App settings.
 */
package com.privenex.scrollo.utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.App;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.ThemeValues;
import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** Each validation rule takes a valid value and refuses an invalid or unset one. */
    @Test
    public void dataValidatorRules() {
        assertTrue(DataValidator.isValidMail("user@example.com"));
        assertFalse(DataValidator.isValidMail("user.example.com"));
        assertFalse(DataValidator.isValidMail(null));
        assertTrue(DataValidator.isValidMobile("+49 170 1234567"));
        assertFalse(DataValidator.isValidMobile("call me"));
        assertTrue(DataValidator.isSet("x"));
        assertFalse(DataValidator.isSet("  "));
    }

    /** A permission dialog's action runs once, then its dismiss callback once. */
    @Test
    public void permissionDialogCallsBackOnce() {
        Activity activity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        // Element 0 counts runs of the action and element 1 runs of the dismiss callback; an array
        // is used because lambdas may only capture effectively final locals.
        int[] runs = new int[2];
        AlertDialog dlg = (AlertDialog) PermissionManager.createRequestPermissionDialog(activity, "msg",
                R.string.perm_action_openSettings, () -> runs[0]++, () -> runs[1]++);
        dlg.show();
        // Pressing the positive button should run the action, dismiss the dialog and then fire the
        // dismiss callback, each once.
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dlg.isShowing());
        assertArrayEquals(new int[]{1, 1}, runs);
    }

    /** The theme preference picks the light or the dark styles. */
    @Test
    public void uiUtilChoosesTheme() {
        Context context = RuntimeEnvironment.getApplication();
        App.settings().setTheme(ThemeValues.LIGHT);
        // The light setting maps to the light activity and dialog styles.
        assertEquals(R.style.AppTheme_Light, UiUtil.getActivityTheme());
        assertEquals(R.style.AppDialog_Light, UiUtil.getDialogTheme(context));
        App.settings().setTheme(ThemeValues.DARK);
        // With the dark setting, getActivityTheme yields -1 rather than a style id, while the
        // dialog still gets the dark dialog style.
        assertEquals(-1, UiUtil.getActivityTheme());
        assertEquals(R.style.AppDialog_Dark, UiUtil.getDialogTheme(context));
    }
}
