package app.billing.client;

import app.billing.client.s;
import app.billing.client.w;
import app.billing.client.x;

import app.billing.BillingManager;

import java.util.List;

/**
 * A runnable that delivers the result of the query to the listener.
 */
public class PurchasesResultRunnable implements Runnable {

    public final QueryPurchasesCallable listener;

    public final w.a_2 result;

    public PurchasesResultRunnable(QueryPurchasesCallable listener, w.a_2 result) {
        this.listener = listener;
        this.result = result;
    }

    @Override
    public void run() {
        x listener = this.listener.listener;
        s.b builder = s.a();
        builder.a = this.result.b;
        builder.b = this.result.c;
        s result = builder.a();

        List<w> purchases = this.result.a;
        ((BillingManager.Listener) listener).a(result, purchases);
    }

}
