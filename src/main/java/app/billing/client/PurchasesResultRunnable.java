/*
 * Turns the SkuDetailsResult returned by the query into a BillingResult with the same response
 * code and debug message. That result and the result's SkuDetails list go to the listener stored
 * on the QueryPurchasesCallable.
 */
package app.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;

/**
 * A runnable that delivers the result of the query to the listener.
 */
public class PurchasesResultRunnable implements Runnable {

    public final QueryPurchasesCallable listener;

    public final SkuDetails.SkuDetailsResult result;

    public PurchasesResultRunnable(QueryPurchasesCallable listener, SkuDetails.SkuDetailsResult result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(this.result.getResponseCode());
        builder.setDebugMessage(this.result.getDebugMessage());
        // This local result shadows the field, which is why the next line reaches the query result
        // through this.result.
        BillingResult result = builder.build();
        this.listener.listener.onSkuDetailsResponse(result, this.result.getSkuDetailsList());
    }

}
