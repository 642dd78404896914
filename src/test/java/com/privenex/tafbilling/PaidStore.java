package com.privenex.tafbilling;

/** Test side only: makes the billing stand-in answer that a sku is owned, or not. */
public class PaidStore {
    public static void set(String sku, boolean owned) {
        BillingStore.setOwnedForTests(sku, owned);
    }
}
