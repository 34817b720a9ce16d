// Stand-in for Google Play Billing's SkuDetailsResponseListener: the listener of a sku details answer.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
