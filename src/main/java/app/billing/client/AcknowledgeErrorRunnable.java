/*
 * Runs after an acknowledge call on the billing service has thrown. It logs the exception as a
 * warning, then gives the fixed BillingResults.m result to the listener held by the
 * AcknowledgePurchaseCallable that created it.
 */
package app.billing.client;

import com.android.billingclient.api.BillingResults;
import com.android.billingclient.util.BillingHelper;

/**
 * A runnable that reports an exception thrown while acknowledging a purchase.
 */
public class AcknowledgeErrorRunnable implements Runnable {

    public final AcknowledgePurchaseCallable listener;

    public final Exception exception;

    public AcknowledgeErrorRunnable(AcknowledgePurchaseCallable listener, Exception e) {
        this.listener = listener;
        this.exception = e;
    }

    @Override
    public void run() {
        BillingHelper.logWarn("BillingClient", "Error acknowledge purchase; ex: ".concat(String.valueOf(exception)));
        // The listener is reached through the callable's field, so this runnable keeps no listener
        // of its own.
        listener.listener.onAcknowledgePurchaseResponse(BillingResults.m);
    }

}
