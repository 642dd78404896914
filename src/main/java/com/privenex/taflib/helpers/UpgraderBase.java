package com.privenex.taflib.helpers;

import androidx.appcompat.app.AppCompatActivity;

import com.privenex.tafbilling.BillingStore;

/**
 * Keeps the saved pro state in step with the store: on creation it asks whether the sku is owned
 * and hands a differing answer to updateProState; upgrade() launches the purchase.
 */
public abstract class UpgraderBase {
    public static String TAG = "UpgraderBase";

    protected String mSku;
    protected boolean mEnabled;
    BillingStore mStore;

    public UpgraderBase(AppCompatActivity activity, String sku) {
        mSku = sku;
        mEnabled = true;
        mStore = new BillingStore(activity);
        // The answer comes later on the main looper, after the subclass has called setEnabled.
        mStore.queryPurchase(sku, new BillingStore.Callback() {
            @Override
            public void onResult(String sku, boolean purchased) {
                LogHelper.log(TAG, "owned " + sku + " " + purchased);
                if (mEnabled && purchased != getSavedProState())
                    updateProState(purchased);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void upgrade() {
        if (!mEnabled)
            return;
        mStore.launchPurchase(mSku, new BillingStore.Callback() {
            @Override
            public void onResult(String sku, boolean purchased) {
                LogHelper.log(TAG, "purchase " + sku + " " + purchased);
                if (purchased)
                    updateProState(true);
            }
        });
    }

    public void release() {
        mStore.release();
    }

    abstract protected void updateProState(boolean state);

    abstract protected boolean getSavedProState();
}
