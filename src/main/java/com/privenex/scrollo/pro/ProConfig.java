/*
 * Holds the product identifier that Upgrader passes to its base class for the pro unlock.
 */
package com.privenex.scrollo.pro;

public final class ProConfig  {

    public final static String SKU_PRO = "com.privenex.scrollo.permanent.pro";
}
