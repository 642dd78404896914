/*
 * Opens the About screen from MainActivity's toolbar menu through the settings test's open helper.
 * It checks the title, the version and developer texts and the hidden consent row. It then clicks
 * Rate, Contact and Privacy and inspects the intents and the dialog that each one produces.
 */
package com.privenex.scrollo.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.privenex.scrollo.App;
import com.privenex.scrollo.MainActivity;
import com.privenex.scrollo.R;
import com.privenex.scrollo.prefs.SettingsFragmentTest;
import com.privenex.taflib.ui.windows.TafBaseDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    /** About shows version and developer, hides consent; Rate, Contact and Privacy open their pages. */
    @Test
    public void aboutFromMenu() throws Exception {
        FragmentWrapperActivity a = SettingsFragmentTest.open(
                Robolectric.buildActivity(MainActivity.class).setup(), R.id.action_about).get();
        ShadowLooper.idleMainLooper();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof AboutFragment);
        assertEquals("About", a.getSupportActionBar().getTitle());
        // The expected text is "v" followed by the package's versionName.
        String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
        assertEquals("v" + version, ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("Developed by Jane Doe", ((TextView) a.findViewById(R.id.developer)).getText().toString());
        // The consent row is hidden on this screen.
        assertEquals(View.GONE, a.findViewById(R.id.gdpr).getVisibility());

        a.findViewById(R.id.rate).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Rate opens the store page for this package, and Contact opens a mailto intent to
        // App.VENDOR_EMAIL.
        assertEquals("market://details?id=" + a.getPackageName(), intent.getDataString());
        a.findViewById(R.id.contact_us).performClick();
        intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:" + App.VENDOR_EMAIL, intent.getDataString());

        a.findViewById(R.id.privacy).performClick();
        ShadowLooper.idleMainLooper();
        // Privacy shows a TafBaseDialog whose custom frame holds a WebView as its first child,
        // loading the bundled privacy page.
        DialogFragment dlg = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(TafBaseDialog.TAG);
        WebView web = (WebView) ((ViewGroup) dlg.getDialog().findViewById(R.id.custom)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf(web).getLastLoadedUrl());
    }
}
