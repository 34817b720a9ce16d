// Stand-in for Google Play Billing's BillingFlowParams: the parameters of a purchase flow.
package com.android.billingclient.api;

public class BillingFlowParams {

    /** The details of the sku to buy. */
    public SkuDetails a;

    /** The old sku this purchase replaces, or null. */
    public String b;

    /** The obfuscated account id, or null. */
    public String c;

    /** Whether the flow is the VR purchase flow. */
    public boolean d;

    /** The proration mode of the replacement, 0 for none given. */
    public int e;

    /** The developer id, or null. */
    public String f;

    public int getReplaceSkusProrationMode() {
        return e;
    }

    public String getAccountId() {
        return c;
    }

    public boolean getVrPurchaseFlow() {
        return d;
    }

    public String getDeveloperId() {
        return f;
    }
}
