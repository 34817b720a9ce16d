// Stand-in for Google Play Billing's shared results: the answers the client gives without asking the service.
package com.android.billingclient.api;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

public final class BillingResults {

    /** The client does not support extra params for the buy intent. */
    public static final BillingResult g =
            make(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support extra params.");

    /** The sku of the purchase flow is missing. */
    public static final BillingResult j = make(BillingResponseCode.DEVELOPER_ERROR, "SKU can't be null.");

    /** The sku type of the purchase flow is missing. */
    public static final BillingResult k = make(BillingResponseCode.DEVELOPER_ERROR, "SKU type can't be null.");

    /** The purchase flow was launched. */
    public static final BillingResult l = make(BillingResponseCode.OK, "");

    /** The client is not connected to the billing service. */
    public static final BillingResult m =
            make(BillingResponseCode.SERVICE_DISCONNECTED, "Service connection is disconnected.");

    /** The billing service did not answer in time. */
    public static final BillingResult n =
            make(BillingResponseCode.SERVICE_TIMEOUT, "Timeout communicating with service.");

    /** The client does not support subscriptions. */
    public static final BillingResult o =
            make(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support subscriptions.");

    /** The client does not support subscription updates. */
    public static final BillingResult p =
            make(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Client does not support subscriptions update.");

    private BillingResults() {
    }

    private static BillingResult make(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }
}
