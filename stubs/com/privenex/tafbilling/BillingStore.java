/*
 * Stand-in for the billing store behind taflib.helpers.UpgraderBase, which is not served to this
 * build. Written from this project's callers (UpgraderBase, scrollo.pro.Upgrader).
 * It answers "not purchased" for every product and every purchase ends declined. Answers come
 * on the main looper, as a store's would; release() drops those still pending.
 * Only test code may make a product owned, through setOwnedForTests (package-private: tests put
 * a helper in this package; no main code calls it).
 */
package com.privenex.tafbilling;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.VisibleForTesting;

import java.util.HashSet;
import java.util.Set;

public class BillingStore {
    public interface Callback {
        void onResult(String sku, boolean purchased);
    }

    private static final Set<String> sOwned = new HashSet<>();

    private final Handler mHandler;

    public BillingStore(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    /**
     * For tests only: makes the store answer that sku is owned (or not).
     */
    @VisibleForTesting
    static synchronized void setOwnedForTests(String sku, boolean owned) {
        if (owned) sOwned.add(sku);
        else sOwned.remove(sku);
    }

    static synchronized boolean isOwned(String sku) {
        return sOwned.contains(sku);
    }

    /**
     * Answers whether sku is owned.
     */
    public void queryPurchase(String sku, Callback callback) {
        answer(sku, callback);
    }

    /**
     * There is no store to pay in: the purchase ends declined, or owned for a product that
     * already is.
     */
    public void launchPurchase(String sku, Callback callback) {
        answer(sku, callback);
    }

    private void answer(final String sku, final Callback callback) {
        final boolean owned = isOwned(sku);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(sku, owned);
            }
        });
    }

    public void release() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
