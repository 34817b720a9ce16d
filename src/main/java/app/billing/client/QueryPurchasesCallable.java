/*
 * Runs a query on the billing client and posts the answer back. call() calls
 * billingClient.a(productType, skus) on whatever thread runs the callable and waits for the
 * SkuDetailsResult. It then hands a PurchasesResultRunnable to billingClient.a(Runnable), which
 * delivers the result to the listener.
 */
package app.billing.client;

import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A callable that runs the query on the billing client and posts its result.
 */
public class QueryPurchasesCallable implements Callable {

    public final BillingClientImpl billingClient;

    public final String productType;

    public final List skus;

    public final SkuDetailsResponseListener listener;

    public QueryPurchasesCallable(BillingClientImpl billingClient, String productType,
                                  List skus, SkuDetailsResponseListener listener) {
        this.billingClient = billingClient;
        this.productType = productType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        // This a and the a on the next line are two different overloads: one takes a type and a
        // list and returns a result, the other takes a Runnable.
        SkuDetails.SkuDetailsResult result = billingClient.a(productType, skus);
        billingClient.a(new PurchasesResultRunnable(this, result));
        return null;
    }

}
