/*
 * Sends one acknowledge request to the billing service and reports the outcome back through the
 * billing client. call() reads the service from billingClient.h, the package name from
 * billingClient.e, the token from params, and builds extras from params and billingClient.b. It
 * then calls acknowledgePurchase. Success is posted as a ResponseCodeRunnable and failure as an
 * AcknowledgeErrorRunnable, each through billingClient.a. call() itself returns null on both
 * paths.
 */
package app.billing.client;

import android.os.Bundle;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientImpl;
import com.android.billingclient.util.BillingHelper;
import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.Callable;

/**
 * A callable that acknowledges a purchase through the billing service.
 */
public class AcknowledgePurchaseCallable implements Callable {

    public final BillingClientImpl billingClient;

    public final AcknowledgePurchaseParams params;

    public final AcknowledgePurchaseResponseListener listener;

    public AcknowledgePurchaseCallable(BillingClientImpl billingClient, AcknowledgePurchaseParams params,
                                       AcknowledgePurchaseResponseListener listener) {
        this.billingClient = billingClient;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        Bundle bundle;
        try {
            IInAppBillingService platformService = this.billingClient.h;
            String packageName = this.billingClient.e.getPackageName();
            String purchaseToken = this.params.getPurchaseToken();
            Bundle installerBundle = BillingHelper.makeAcknowledgeExtraParams(this.params, this.billingClient.b);
            // Every step of gathering the arguments sits in the try along with the remote call, so
            // a throw from any of them reaches the catch.
            bundle = platformService
                    .acknowledgePurchase(9, packageName, purchaseToken, installerBundle);
        } catch (Exception e) {
            // The error goes through billingClient.a rather than straight to the listener, which
            // keeps success and failure on the same delivery route.
            this.billingClient.a(new AcknowledgeErrorRunnable(this, e));
            return null;
        }

        // These reads sit outside the try, so a failure here propagates from call() instead of
        // being reported as BillingResults.m.
        int responseCode = BillingHelper.getResponseCodeFromBundle(bundle, "BillingClient");
        String debugMessage = BillingHelper.getDebugMessageFromBundle(bundle, "BillingClient");

        // The parsed code and message are carried to the listener unchanged, along with this
        // callable, because the runnable reads the listener from it.
        this.billingClient.a(new ResponseCodeRunnable(this, responseCode, debugMessage));
        return null;
    }

}
