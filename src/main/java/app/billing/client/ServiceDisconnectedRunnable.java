package app.billing.client;

import app.billing.client.b;
import app.billing.client.l;
import app.billing.client.s;
import app.billing.client.t;

import app.billing.BillingManager;

/**
 * A runnable that reports {@code t.n} to the acknowledge listener.
 */
public class ServiceDisconnectedRunnable implements Runnable {

    public final b listener;

    public ServiceDisconnectedRunnable(l billingClient, b listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        b billingListener = listener;
        s result = t.n;
        ((BillingManager) billingListener).a(result);
    }

}
