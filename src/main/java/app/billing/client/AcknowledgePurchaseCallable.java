package app.billing.client;

import android.os.Bundle;

import app.billing.client.a_2;
import app.billing.client.b;
import app.billing.client.l;

import java.util.concurrent.Callable;

/**
 * A callable that acknowledges a purchase through the billing service.
 */
public class AcknowledgePurchaseCallable implements Callable {

    public final l billingClient;

    public final a_2 params;

    public final b listener;

    public AcknowledgePurchaseCallable(l billingClient, a_2 params, b listener) {
        this.billingClient = billingClient;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        Bundle bundle;
        try {
            a.b.c.a.a_2 platformService = this.billingClient.h;
            String packageName = this.billingClient.e.getPackageName();
            String purchaseToken = this.params.a();
            Bundle installerBundle = a.b.a.b.a_2.a(this.params, this.billingClient.b);
            bundle = ((a.b.c.a.a_2.a_3.a_4) platformService)
                    .a(9, packageName, purchaseToken, installerBundle);
        } catch (Exception e) {
            this.billingClient.a(new AcknowledgeErrorRunnable(this, e));
            return null;
        }

        // These reads sit outside the try, so a failure here propagates from call() instead of
        // being reported as t.m.
        int responseCode = a.b.a.b.a_2.b(bundle, "BillingClient");
        String debugMessage = a.b.a.b.a_2.a(bundle, "BillingClient");

        // Both outcomes go through billingClient.a rather than calling the listener directly.
        this.billingClient.a(new ResponseCodeRunnable(this, responseCode, debugMessage));
        return null;
    }

}
