package app.billing.client;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;
import com.android.billingclient.api.SkuDetailsResponseListener;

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
        listener.onSkuDetailsResponse(BillingResults.n, null);
    }

}
