/*
 * Gives the fixed BillingResults.m result straight to an acknowledge listener. It holds the
 * listener itself rather than a callable, and it logs nothing.
 */
package app.billing.client;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingResults;

/**
 * A runnable that reports {@code BillingResults.m} (SERVICE_DISCONNECTED) to the acknowledge listener.
 */
public class ServiceDisconnectedRunnable implements Runnable {

    public final AcknowledgePurchaseResponseListener listener;

    public ServiceDisconnectedRunnable(BillingClientImpl billingClient, AcknowledgePurchaseResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onAcknowledgePurchaseResponse(BillingResults.m);
    }

}
