package app.billing.client;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.SkuDetailsResponseListener;

import app.billing.BillingManager;

/**
 * A runnable that reports {@code BillingResults.n} with a null list to the listener.
 */
public class NullResultRunnable implements Runnable {

    public final SkuDetailsResponseListener listener;

    public NullResultRunnable(BillingClientImpl billingClient, SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        SkuDetailsResponseListener listener = this.listener;
        BillingResult result = BillingResults.n;
        listener.onSkuDetailsResponse(result, null);
    }

}
