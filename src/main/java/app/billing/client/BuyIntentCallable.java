/*
 * Wraps one plain buy-intent request in a Callable, with every argument fixed when it is built.
 * call reads the IInAppBillingService held in the client's h field and the package name from its e
 * field. It passes both, with the stored sku and sku type, to getBuyIntent and returns the
 * service's Bundle unchanged.
 */
package app.billing.client;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

/**
 * A callable that asks the billing service for the plain buy intent of a sku.
 */
public class BuyIntentCallable implements Callable<Bundle> {

    public final BillingClientImpl billingClient;

    public final String sku;

    public final String skuType;

    public BuyIntentCallable(BillingClientImpl billingClient, String sku, String skuType) {
        this.billingClient = billingClient;
        this.sku = sku;
        this.skuType = skuType;
    }

    @Override
    public Bundle call() throws Exception {
        IInAppBillingService platformService = this.billingClient.h;
        String packageName = this.billingClient.e.getPackageName();
        return platformService.getBuyIntent(3, packageName, sku, skuType);
    }

}
