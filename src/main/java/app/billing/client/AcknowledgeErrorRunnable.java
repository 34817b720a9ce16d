package app.billing.client;

import app.billing.client.b;
import app.billing.client.s;
import app.billing.client.t;

import app.billing.BillingManager;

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
        a.b.a.b.a_2.c("BillingClient", "Error acknowledge purchase; ex: ".concat(String.valueOf(exception)));
        b billingManager = listener.listener;
        s result = t.m;
        ((BillingManager) billingManager).a(result);
    }

}
