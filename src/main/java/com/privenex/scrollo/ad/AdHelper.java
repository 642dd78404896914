package com.privenex.scrollo.ad;

import android.app.Activity;

import com.privenex.tafad.client.AdsClient;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Owns the ad client of a screen. Ads are loaded only when the consent rules allow them.
 */
public class AdHelper {
    public static String TAG = "AdHelper";

    private Activity mActivity;
    private AdsClient mClient;

    public AdHelper(Activity activity) {
        mActivity = activity;
        mClient = new AdsClient(activity.getApplicationContext());
    }

    public AdsClient client() {
        return mClient;
    }

    public void load() {
        if (!UMPManager.canShowAds(mActivity)) {
            LogHelper.log(TAG, "load skipped: no consent");
            return;
        }
        mClient.load();
    }

    public void release() {
        mClient.release();
    }
}
