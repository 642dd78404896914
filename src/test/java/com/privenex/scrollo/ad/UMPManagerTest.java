/*
 * Robolectric tests of UMPManager's consent logic on a fresh MainActivity. answer runs the debug
 * consent check and clicks one button of the dialog it shows; tcf writes the four consent strings
 * to the default preferences; bits builds those strings. The tests then check the done callback
 * count and canShowAds and canShowPersonalizedAds against each setup.
 */
package com.privenex.scrollo.ad;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.privenex.scrollo.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UMPManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own activity and counter.
     */
    Activity mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
    /**
     * Counts calls of the done callback passed to the consent checks.
     */
    int mDone;

    private void answer(int button) {
        UMPManager.checkForConsentDebug(mActivity, () -> mDone++);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * 800 '0' characters with 1-based positions set to '1'. Example: bits(1, 3) starts "101", and
     * bits(755) sets index 754.
     */
    private static String bits(int... positions) {
        char[] c = new char[800];
        Arrays.fill(c, '0');
        for (int p : positions) c[p - 1] = '1';
        return new String(c);
    }

    private void tcf(String purposes, String purposeLi, String vendors, String vendorLi) {
        // commit() writes synchronously, so the next canShow call reads these strings.
        PreferenceManager.getDefaultSharedPreferences(mActivity).edit()
                .putString("IABTCF_PurposeConsents", purposes).putString("IABTCF_PurposeLegitimateInterests", purposeLi)
                .putString("IABTCF_VendorConsents", vendors).putString("IABTCF_VendorLegitimateInterests", vendorLi)
                .commit();
    }

    /** The consent form's answer decides ads while consent applies; reset and a region without consent allow ads. */
    @Test
    public void consentFlow() {
        // Declining: the callback runs once and consent applies, but ads are refused.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, mDone);
        assertTrue(UMPManager.isConsentRequiredOrObtained(mActivity));
        assertFalse(UMPManager.canShowAds(mActivity));
        UMPManager.reset(mActivity);
        assertFalse(UMPManager.isConsentRequiredOrObtained(mActivity));
        assertTrue(UMPManager.canShowAds(mActivity));
        // The non-debug check after reset calls back at once, with no dialog and no idling.
        UMPManager.checkForConsent(mActivity, () -> mDone++);
        assertEquals(2, mDone);
        assertTrue(UMPManager.canShowPersonalizedAds(mActivity));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, mDone);
        assertTrue(UMPManager.canShowAds(mActivity));
        assertTrue(UMPManager.canShowPersonalizedAds(mActivity));
    }

    /** TCF rules: 1-based bits, vendor 755, LI alternative for 2/7/9/10 but not 1, personalized needs 3 and 4. */
    @Test
    public void tcfRules() {
        answer(DialogInterface.BUTTON_POSITIVE);
        // Grants purposes 1, 2, 3, 4, 7, 9 and 10; v marks vendor 755 only.
        String all = bits(1, 2, 3, 4, 7, 9, 10), v = bits(755);
        tcf(all, "", v, "");
        assertTrue(UMPManager.canShowPersonalizedAds(mActivity));
        // Only the neighbouring vendors 754 and 756 are set, which is not enough for ads.
        tcf(all, "", bits(754, 756), "");
        assertFalse(UMPManager.canShowAds(mActivity));
        // Purpose 1 by consent and the others by legitimate interest, with the vendor's LI set:
        // ads allowed, but without 3 and 4 not personalized.
        tcf(bits(1), bits(2, 7, 9, 10), v, v);
        assertTrue(UMPManager.canShowAds(mActivity));
        assertFalse(UMPManager.canShowPersonalizedAds(mActivity));
        // Purpose 1 granted only by legitimate interest does not count.
        tcf(bits(2, 7, 9, 10), bits(1, 2, 7, 9, 10), v, v);
        assertFalse(UMPManager.canShowAds(mActivity));
        // Purpose 3 without 4 allows ads but not personalized ones.
        tcf(bits(1, 2, 3, 7, 9, 10), "", v, "");
        assertTrue(UMPManager.canShowAds(mActivity));
        assertFalse(UMPManager.canShowPersonalizedAds(mActivity));
        // Legitimate interest purposes without the vendor's legitimate interest refuse ads.
        tcf(bits(1), bits(2, 7, 9, 10), v, "");
        assertFalse(UMPManager.canShowAds(mActivity));
    }
}
