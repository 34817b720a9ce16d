package app.billing.client;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.BillingManager;

import java.util.List;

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
        SkuDetailsResponseListener listener = this.listener.listener;
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(this.result.getResponseCode());
        builder.setDebugMessage(this.result.getDebugMessage());
        BillingResult result = builder.build();

        List<SkuDetails> purchases = this.result.getSkuDetailsList();
        listener.onSkuDetailsResponse(result, purchases);
    }

}
