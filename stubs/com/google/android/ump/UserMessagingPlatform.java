/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * Hands out the per-app consent information and loads the stand-in form off its state.
 */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation sInfo;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sInfo == null || sInfo.mContext != context.getApplicationContext())
            sInfo = new ConsentInformation(context);
        return sInfo;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        ConsentInformation info = getConsentInformation(context);
        if (info.isConsentFormAvailable()) {
            successListener.onConsentFormLoadSuccess(new ConsentForm(info));
        } else {
            failureListener.onConsentFormLoadFailure(new FormError(FormError.ErrorCode.INVALID_OPERATION,
                    "No consent form is available"));
        }
    }
}
