package app.billing.client;

import app.billing.client.l;
import app.billing.client.w;
import app.billing.client.x;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A callable that runs the query on the billing client and posts its result.
 */
public class QueryPurchasesCallable implements Callable {

    public final l billingClient;

    public final String productType;

    public final List purchases;

    public final x listener;

    public QueryPurchasesCallable(l billingClient, String productType,
                                  List purchases, x listener) {
        this.billingClient = billingClient;
        this.productType = productType;
        this.purchases = purchases;
        this.listener = listener;
    }

    @Override
    public Object call() {
        w.a_2 result = billingClient.a(productType, purchases);
        billingClient.a(new PurchasesResultRunnable(this, result));
        return null;
    }

}
