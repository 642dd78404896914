/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which is not served to
 * this build. Written from this project's caller (scrollo.ad.UMPManager); not Google's code.
 * Debug settings of a consent request: the geography the stand-in decides consent from.
 */
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings {
    final int mDebugGeography;

    ConsentDebugSettings(Builder builder) {
        mDebugGeography = builder.mDebugGeography;
    }

    public interface DebugGeography {
        int DEBUG_GEOGRAPHY_DISABLED = 0;
        int DEBUG_GEOGRAPHY_EEA = 1;
    }

    public static class Builder {
        int mDebugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            mDebugGeography = debugGeography;
            return this;
        }

        // There is no device id here: every device counts as a test device.
        public Builder addTestDeviceHashedId(String hashedId) {
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(this);
        }
    }
}
