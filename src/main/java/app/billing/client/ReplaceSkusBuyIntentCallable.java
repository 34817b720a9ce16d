package app.billing.client;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.api.BillingFlowParams;
import com.android.vending.billing.IInAppBillingService;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * A callable that asks the billing service for the buy intent of a subscription that replaces the old sku
 * of the flow params ({@code flowParams.b}).
 */
public class ReplaceSkusBuyIntentCallable implements Callable<Bundle> {

    public final BillingClientImpl billingClient;

    public final BillingFlowParams flowParams;

    public final String sku;

    public ReplaceSkusBuyIntentCallable(BillingClientImpl billingClient, BillingFlowParams flowParams, String sku) {
        this.billingClient = billingClient;
        this.flowParams = flowParams;
        this.sku = sku;
    }

    @Override
    public Bundle call() throws Exception {
        IInAppBillingService platformService = this.billingClient.h;
        String packageName = this.billingClient.e.getPackageName();
        return platformService.getBuyIntentToReplaceSkus(5, packageName,
                Collections.singletonList(this.flowParams.b), sku, BillingClient.SkuType.SUBS);
    }

}
