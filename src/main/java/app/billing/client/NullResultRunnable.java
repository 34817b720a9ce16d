package app.billing.client;

import app.billing.client.l;
import app.billing.client.s;
import app.billing.client.t;
import app.billing.client.x;

import app.billing.BillingManager;

/**
 * A runnable that reports {@code t.n} with a null list to the listener.
 */
public class NullResultRunnable implements Runnable {

    public final x listener;

    public NullResultRunnable(l billingClient, x listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        x listener = this.listener;
        s result = t.n;
        ((BillingManager.Listener) listener).a(result, null);
    }

}
