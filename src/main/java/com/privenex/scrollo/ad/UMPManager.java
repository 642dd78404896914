/*
 * Decides whether ads and personalized ads may be shown, and runs the consent check through the
 * Google User Messaging Platform. checkForConsent asks for a consent info update. loadForm then
 * loads the consent form and shows it while consent is still required, loading it again after each
 * dismissal. After the update request, every path that ends the chain calls the ConsentCallback.
 * canShowAds and canShowPersonalizedAds read the IAB TCF strings the platform keeps in default
 * shared preferences, and test purpose and vendor bits through hasAttribute, hasConsentFor and
 * hasConsentOrLegitimateInterestFor.
 */
package com.privenex.scrollo.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class UMPManager {
    private static String TAG = "UMPManager";

    /**
     * Called once the consent flow ends, whether consent was gathered, was not needed, or the
     * request or form failed. It is not called when checkForConsent gets a null activity.
     */
    public interface ConsentCallback {
        void onConsentCheckCompleted();
    }

    /**
     * Returns true at once when the consent status is neither REQUIRED nor OBTAINED, without
     * reading any TCF string. Otherwise purpose 1 needs its consent bit plus vendor consent, and
     * purposes 2, 7, 9 and 10 each need consent or legitimate interest. Example: PurposeConsents
     * "1000000000", PurposeLegitimateInterests "0100001011" and bit 755 set in both vendor strings
     * pass every check, so the result is true.
     */
    public static boolean canShowAds(Context context){
        if(!UMPManager.isConsentRequiredOrObtained(context)){
            return true;
        }

        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        // Keys missing from preferences read as empty strings, on which every bit test fails, so
        // with status REQUIRED but no TCF data this returns false.
        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");

        // 755 is Google's vendor id in the IAB TCF vendor list
        boolean googleConsent = hasAttribute(vendorConsents, 755);
        boolean googleLi = hasAttribute(vendorLI, 755);

        List<Integer> requiredPurposes = new ArrayList<>();
        requiredPurposes.add(1);

        List<Integer> requiredLiPurposes = new ArrayList<>();
        requiredLiPurposes.add(2);
        requiredLiPurposes.add(7);
        requiredLiPurposes.add(9);
        requiredLiPurposes.add(10);

        return (
                hasConsentFor(requiredPurposes, purposeConsents, googleConsent) &&
                        hasConsentOrLegitimateInterestFor(requiredLiPurposes, purposeConsents, purposeLI, googleConsent, googleLi)
        );
    }

    /**
     * Same checks as canShowAds, except purposes 3 and 4 also need their consent bits. With the
     * strings from the canShowAds example, the consent string has '0' at positions 3 and 4, so
     * this returns false while canShowAds returns true.
     */
    public static boolean canShowPersonalizedAds(Context context){
        if(!UMPManager.isConsentRequiredOrObtained(context)){
            return true;
        }
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);

        String purposeConsents = prefs.getString("IABTCF_PurposeConsents", "");
        String vendorConsents = prefs.getString("IABTCF_VendorConsents", "");
        String vendorLI = prefs.getString("IABTCF_VendorLegitimateInterests", "");
        String purposeLI = prefs.getString("IABTCF_PurposeLegitimateInterests", "");


        // 755 is Google's vendor id in the IAB TCF vendor list
        boolean googleConsent = hasAttribute(vendorConsents, 755);
        boolean googleLi = hasAttribute(vendorLI, 755);

        List<Integer> requiredPurposes = new ArrayList<>();
        requiredPurposes.add(1);
        requiredPurposes.add(3);
        requiredPurposes.add(4);

        List<Integer> requiredLiPurposes = new ArrayList<>();
        requiredLiPurposes.add(2);
        requiredLiPurposes.add(7);
        requiredLiPurposes.add(9);
        requiredLiPurposes.add(10);

        return (
                hasConsentFor(requiredPurposes, purposeConsents, googleConsent) &&
                        hasConsentOrLegitimateInterestFor(requiredLiPurposes, purposeConsents, purposeLI, googleConsent, googleLi)
        );
    }

    /**
     * A missing key counts as 0, so only a stored 1 returns true.
     */
    public boolean isGDPR(Context context){
        Context appContext = context.getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        return (prefs.getInt("IABTCF_gdprApplies", 0) == 1);
    }

    /**
     * Runs the consent check with the EEA debug geography forced on the listed test devices.
     */
    public static void checkForConsentDebug(Activity activity, ConsentCallback consentCallback){
        checkForConsent(activity, consentCallback, true);
    }

    public static void checkForConsent(Activity activity, ConsentCallback consentCallback){
        checkForConsent(activity, consentCallback, false);
    }
    /**
     * A null activity returns at once and the callback is never called. Otherwise the update
     * result picks the path: an available form goes to loadForm, which calls the callback from
     * then on, while no form or a failed update calls the callback directly.
     */
    public static void checkForConsent(Activity activity, ConsentCallback consentCallback, boolean debug){
        if (activity==null){
            return;
        }
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        ConsentRequestParameters params;
        if(debug) {
            // For testing purposes, force the EEA debug geography on the test devices.
            ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(activity)
                    .setDebugGeography(ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
                    .addTestDeviceHashedId("51FE6CBD2F80014D36EB379F02B79072")
                    .addTestDeviceHashedId("2BBD5C1B2F71F4F8102F320BF089D6EB")
                    .build();
            // setTagForUnderAgeOfConsent(false) is set in both branches, so debug and normal
            // requests differ only in the debug settings.
            params = new ConsentRequestParameters
                    .Builder()
                    .setConsentDebugSettings(debugSettings)
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }
        else {
            params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
        }
        consentInformation.requestConsentInfoUpdate(
                activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "onConsentInfoUpdateSuccess");
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm(activity, consentInformation, consentCallback);
                        }
                        else {
                            if(consentCallback != null) {
                                consentCallback.onConsentCheckCompleted();
                            }
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // A failed update still ends the check, so a caller waiting on the
                        // callback is not left waiting.
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "onConsentInfoUpdateFailure : " + formError.getErrorCode());
                        if(consentCallback != null) {
                            consentCallback.onConsentCheckCompleted();
                        }
                    }
                });
    }



    /**
     * Clears the stored consent information, after which isConsentRequiredOrObtained returns false
     * until a new update completes.
     */
    public static void reset(Context context){
        UserMessagingPlatform.getConsentInformation(context).reset();
    }

    /**
     * True only for REQUIRED or OBTAINED; any other status makes both canShow methods allow ads
     * without checking TCF bits.
     */
    public static boolean isConsentRequiredOrObtained(Context context){
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(context);
        return consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED
        || consentInformation.getConsentStatus() ==ConsentInformation.ConsentStatus.OBTAINED;
    }
    /**
     * Shows the loaded form only while the status is REQUIRED. After each dismissal the form is
     * loaded again and the status re-read, so the loop ends with the callback once the status is
     * no longer REQUIRED or a load fails.
     */
    public static void loadForm(Activity activity, ConsentInformation consentInformation, ConsentCallback consentCallback){
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "onConsentFormLoadSuccess " + consentInformation.getConsentStatus());
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            loadForm(activity, consentInformation, consentCallback);
                                        }
                                    });
                        }
                        else {
                            if(consentCallback != null) {
                                consentCallback.onConsentCheckCompleted();
                            }
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        if(Gtaf.isDebug()) LogHelper.log(TAG, "onConsentFormLoadFailure : " + formError.getErrorCode());
                        if(consentCallback != null) {
                            consentCallback.onConsentCheckCompleted();
                        }
                    }
                }
        );
    }

    // Checks the 1-based position "index" of a TCF binary string for '1'.
    private static boolean hasAttribute(String input, int index) {
        if (input == null) {
            return false;
        }
        // Index 1 reads charAt(0). Example: ("1011", 3) passes the length test (4 >= 3) and
        // charAt(2) is '1', so true; ("1011", 5) fails the length test and returns false; an empty
        // string gives false for any positive index.
        return input.length() >= index && input.charAt(index - 1) == '1';
    }

    /**
     * Every purpose needs its consent bit and the vendor must have consent. An empty list returns
     * googleConsent alone.
     */
    private static boolean hasConsentFor(List<Integer> purposes, String purposeConsents, boolean googleConsent){

        for (Integer p : purposes) {
            // A null string, a string too short, or a '0' at the position fails at once, and later
            // purposes are not checked.
            if (!hasAttribute(purposeConsents, p)) {
                LogHelper.log(TAG, "hasConsentFor: denied for purpose #" + p);
                return false;
            }

        }
        return googleConsent;
    }
    /**
     * A purpose passes if its legitimate interest bit is set and the vendor has legitimate
     * interest, or if its consent bit is set and the vendor has consent. The first purpose meeting
     * neither returns false, and an empty list returns true. Example: purpose 7 with LI bit '1',
     * googleLi false and consent bit '0' fails.
     */
    private static boolean hasConsentOrLegitimateInterestFor(List<Integer> purposes, String purposeConsents, String purposeLI,
                                           boolean googleConsent,  boolean googleLi){

        for(Integer p: purposes) {
            boolean hasLi = hasAttribute(purposeLI, p) && googleLi;
            boolean hasConsent = hasAttribute(purposeConsents, p) && googleConsent;
            if (!(hasLi || hasConsent)){
                LogHelper.log(TAG, "hasConsentOrLegitimateInterestFor: denied for #" + p);
                return false;
            }
        }

        return true;
    }

}
