/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * The form is a plain two-button dialog. Either answer sets the status to OBTAINED and writes
 * the IAB TCF keys to the default shared preferences: all purpose and vendor bits set on
 * consent, none set on refusal.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;

public class ConsentForm {
    static final int PURPOSES = 11;
    static final int VENDORS = 1000;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    final ConsentInformation mInfo;

    ConsentForm(ConsentInformation info) {
        mInfo = info;
    }

    public void show(Activity activity, final OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("Ad consent")
                .setMessage("Allow ads to use data for the purposes of the IAB consent framework?")
                .setPositiveButton("Consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(true);
                    }
                })
                .setNegativeButton("Do not consent", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        answer(false);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onConsentFormDismissed(null);
                    }
                })
                .show();
    }

    /**
     * This stub writes only these five keys, with every bit the same and fixed lengths of 11
     * purposes and 1000 vendors. A real UMP consent form also stores the encoded TC string under
     * IABTCF_TCString, as the IAB TCF requires, and reflects the user's individual choices.
     */
    void answer(boolean consent) {
        PreferenceManager.getDefaultSharedPreferences(mInfo.mContext).edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", bits(PURPOSES, consent))
                .putString("IABTCF_PurposeLegitimateInterests", bits(PURPOSES, consent))
                .putString("IABTCF_VendorConsents", bits(VENDORS, consent))
                .putString("IABTCF_VendorLegitimateInterests", bits(VENDORS, consent))
                .apply();
        mInfo.setConsentStatus(ConsentInformation.ConsentStatus.OBTAINED);
    }

    static String bits(int count, boolean set) {
        char[] c = new char[count];
        Arrays.fill(c, set ? '1' : '0');
        return new String(c);
    }

    static void clearTcfStrings(Context context) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String key : new String[]{"IABTCF_gdprApplies", "IABTCF_PurposeConsents",
                "IABTCF_PurposeLegitimateInterests", "IABTCF_VendorConsents", "IABTCF_VendorLegitimateInterests"}) {
            editor.remove(key);
        }
        editor.apply();
    }
}
