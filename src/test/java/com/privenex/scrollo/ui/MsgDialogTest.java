/*
 * Tests the MsgDialog helpers by showing each alert on a plain host activity. latest idles the
 * looper and returns the dialog Robolectric saw shown last, and check compares its title and icon
 * resource. mRuns counts callback runs, so a test can tell whether a button ran the callback.
 */
package com.privenex.scrollo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.privenex.scrollo.R;
import com.privenex.taflib.TestHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MsgDialogTest {
    private final Activity mActivity = Robolectric.buildActivity(TestHostActivity.class).setup().get();
    /**
     * JUnit makes a new instance for each test, so the count starts at 0 in every test.
     */
    private int mRuns;

    private AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void check(AlertDialog d, String title, int icon) {
        assertEquals(title, ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The icon is identified by the resource id its drawable was created from.
        assertEquals(icon, shadowOf(((ImageView) d.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
    }

    /** Each alert type gets its title and icon; the button caption and callback are the caller's. */
    @Test
    public void alertsTakeTitleAndIconOfTheirType() {
        // An error alert has a fixed title and icon, while its button caption and its callback
        // come from the caller.
        MsgDialog.alertError(mActivity, "boom", "Retry", () -> mRuns++);
        AlertDialog d = latest();
        check(d, "Error", R.drawable.ic_alert_error_small);
        assertEquals("Retry", d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, mRuns);

        MsgDialog.alertImportant(mActivity, "note");
        check(latest(), "Important", R.drawable.ic_alert_info_small);
        MsgDialog.alertAppMsg(mActivity, "hi");
        // An app message uses the free app name as its title and the launcher icon.
        check(latest(), mActivity.getString(R.string.app_name_free), R.mipmap.ic_launcher);
        MsgDialog.alert(MsgDialog.AlertType.INFO, mActivity, "info");
        AlertDialog info = latest();
        assertEquals(mActivity.getString(R.string.app_name_free),
                ((TextView) info.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // An INFO alert also uses the app name as its title, but its icon view is gone.
        assertEquals(View.GONE, info.findViewById(android.R.id.icon).getVisibility());
    }

    /** Confirm runs its callback on Yes only. */
    @Test
    public void confirmRunsCallbackOnYesOnly() {
        MsgDialog.confirm(mActivity, "sure?", () -> mRuns++);
        AlertDialog d = latest();
        check(d, "Confirm", R.drawable.ic_alert_warning_small);
        // No only closes the dialog; the callback does not run.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(d.isShowing());
        assertEquals(0, mRuns);

        MsgDialog.confirm(mActivity, "sure?", () -> mRuns++);
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, mRuns);
    }
}
