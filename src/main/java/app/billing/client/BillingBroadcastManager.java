/*
 * Connects broadcast purchase updates to a PurchasesUpdatedListener. The constructor wraps the
 * listener in a PurchaseReceiver, and getListener reads it back from that receiver. Each received
 * intent is turned into a BillingResult and a purchase list, and both are handed to the listener
 * together.
 */
package app.billing.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.util.BillingHelper;

import java.util.List;

/**
 * Holds the receiver that forwards purchase updates to the listener.
 */
public class BillingBroadcastManager {

    public final Context context;

    public final PurchaseReceiver receiver;

    public BillingBroadcastManager(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        // PurchaseReceiver is an inner class, so each receiver also holds a reference to the
        // manager that built it.
        receiver = new PurchaseReceiver(listener);
    }

    public PurchasesUpdatedListener getListener() {
        return receiver.listener;
    }

    /**
     * Receives purchase update broadcasts and passes them to the listener.
     */
    public class PurchaseReceiver extends BroadcastReceiver {

        public final PurchasesUpdatedListener listener;

        public boolean registered;

        public PurchaseReceiver(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The result and the purchases are both read from the same intent, the purchases from
            // its extras, before the listener sees either of them.
            BillingResult result = BillingHelper.getBillingResultFromIntent(intent, "BillingBroadcastManager");
            List<Purchase> purchases = BillingHelper.extractPurchases(intent.getExtras());

            listener.onPurchasesUpdated(result, purchases);
        }
    }

}
