/*
 * Wraps one buy-intent request that has extra purchase-flow params in a Callable, with every
 * argument fixed when it is built. call reads the IInAppBillingService from the client's h field
 * and the package name from its e field. It then forwards both to getBuyIntentExtraParams and
 * returns the resulting Bundle unchanged.
 */
package app.billing.client;

import android.os.Bundle;

import com.android.billingclient.api.BillingClientImpl;
import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

/**
 * A callable that asks the billing service for the buy intent of a sku, with the extra params of the
 * purchase flow.
 */
public class BuyIntentExtraParamsCallable implements Callable<Bundle> {

    public final BillingClientImpl billingClient;

    public final int billingType;

    public final String sku;

    public final String skuType;

    public final Bundle extraParams;

    public BuyIntentExtraParamsCallable(BillingClientImpl billingClient, int billingType, String sku, String skuType,
                                        Bundle extraParams) {
        this.billingClient = billingClient;
        this.billingType = billingType;
        this.sku = sku;
        this.skuType = skuType;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() throws Exception {
        IInAppBillingService platformService = this.billingClient.h;
        String packageName = this.billingClient.e.getPackageName();
        // The plain buy-intent callable sends a fixed first argument; here it is the billingType
        // given to the constructor, and extraParams is passed on as given.
        return platformService.getBuyIntentExtraParams(billingType, packageName, sku, skuType, extraParams);
    }

}
