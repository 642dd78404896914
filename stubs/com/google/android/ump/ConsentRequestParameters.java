/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * The parameters of a consent info update.
 */
package com.google.android.ump;

public class ConsentRequestParameters {
    final ConsentDebugSettings mDebugSettings;
    final boolean mTagForUnderAgeOfConsent;

    ConsentRequestParameters(Builder builder) {
        mDebugSettings = builder.mDebugSettings;
        mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
    }

    public static class Builder {
        ConsentDebugSettings mDebugSettings;
        boolean mTagForUnderAgeOfConsent;

        public Builder setConsentDebugSettings(ConsentDebugSettings debugSettings) {
            mDebugSettings = debugSettings;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(boolean underAge) {
            mTagForUnderAgeOfConsent = underAge;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(this);
        }
    }
}
