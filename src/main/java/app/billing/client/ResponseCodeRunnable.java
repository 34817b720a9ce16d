package app.billing.client;

import app.billing.client.b;
import app.billing.client.s;

import app.billing.BillingManager;

/**
 * A runnable that reports the response code and debug message of an acknowledge request.
 */
public class ResponseCodeRunnable implements Runnable {

    public final AcknowledgePurchaseCallable listener;

    public final int responseCode;

    public final String debugMessage;

    public ResponseCodeRunnable(AcknowledgePurchaseCallable listener, int responseCode,
                                String debugMessage) {
        this.listener = listener;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        b billingManager = listener.listener;
        s.b builder = s.a();
        builder.a = responseCode;
        builder.b = debugMessage;
        s result = builder.a();
        ((BillingManager) billingManager).a(result);
    }

}
