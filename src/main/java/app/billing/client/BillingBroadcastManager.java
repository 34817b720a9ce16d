package app.billing.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.billing.client.s;
import app.billing.client.u;
import app.billing.client.v;

import app.billing.BillingManager;

import java.util.List;

/**
 * Holds the receiver that forwards purchase updates to the listener.
 */
public class BillingBroadcastManager {

    public final Context context;

    public final PurchaseReceiver receiver;

    public BillingBroadcastManager(Context context, v listener) {
        this.context = context;
        // One receiver per manager, built around the same listener that getListener returns.
        receiver = new PurchaseReceiver(listener);
    }

    public v getListener() {
        return receiver.listener;
    }

    /**
     * Receives purchase update broadcasts and passes them to the listener.
     */
    public class PurchaseReceiver extends BroadcastReceiver {

        public final v listener;

        public boolean registered;

        public PurchaseReceiver(v listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            s result = a.b.a.b.a_2.a(intent, "BillingBroadcastManager");
            List<u> purchases = a.b.a.b.a_2.a(intent.getExtras());

            ((BillingManager) listener).a(result, purchases);
        }
    }

}
