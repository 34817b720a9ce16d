// Stand-in for Google Play Billing's SkuDetails: the details of one sku as the billing service describes them
// in JSON.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Sku details read from the service's JSON: "productId" (the sku), "type" (a BillingClient.SkuType),
 * "skuDetailsToken" and, for rewarded skus, "rewardToken".
 */
public class SkuDetails {

    /** The details' JSON. */
    public final JSONObject b;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.b = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return b.optString("productId");
    }

    public String getSkuDetailsToken() {
        return b.optString("skuDetailsToken");
    }

    /**
     * The answer of a sku details query: its response code, debug message and, when it succeeded, the
     * details.
     */
    public static class SkuDetailsResult {

        private final List<SkuDetails> skuDetailsList;

        private final int responseCode;

        private final String debugMessage;

        public SkuDetailsResult(List<SkuDetails> skuDetailsList, int responseCode, String debugMessage) {
            this.skuDetailsList = skuDetailsList;
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
        }

        public List<SkuDetails> getSkuDetailsList() {
            return skuDetailsList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public String getDebugMessage() {
            return debugMessage;
        }
    }
}
