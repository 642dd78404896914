/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * There is no consent server: an update decides the status from the request alone (debug
 * geography EEA -> REQUIRED until the user has answered the form, otherwise NOT_REQUIRED). The
 * status is kept per app in SharedPreferences; no network is used.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class ConsentInformation {
    static final String PREFS_NAME = "ump_standin";
    static final String KEY_STATUS = "consentStatus";

    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    final Context mContext;
    final SharedPreferences mPrefs;

    ConsentInformation(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        boolean eea = params.mDebugSettings != null && params.mDebugSettings.mDebugGeography
                == ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA;
        int status = ConsentStatus.NOT_REQUIRED;
        if (eea) {
            status = getConsentStatus() == ConsentStatus.OBTAINED ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
        }
        setConsentStatus(status);
        successListener.onConsentInfoUpdateSuccess();
    }

    public int getConsentStatus() {
        return mPrefs.getInt(KEY_STATUS, ConsentStatus.UNKNOWN);
    }

    void setConsentStatus(int status) {
        mPrefs.edit().putInt(KEY_STATUS, status).apply();
    }

    /**
     * A form exists where consent applies: while it is required or after it was given.
     */
    public boolean isConsentFormAvailable() {
        int status = getConsentStatus();
        return status == ConsentStatus.REQUIRED || status == ConsentStatus.OBTAINED;
    }

    /**
     * Forgets the status and the IAB TCF strings the form wrote.
     */
    public void reset() {
        mPrefs.edit().clear().apply();
        ConsentForm.clearTcfStrings(mContext);
    }
}
