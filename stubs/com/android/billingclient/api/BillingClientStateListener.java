// Stand-in for Google Play Billing's BillingClientStateListener: the listener of the connection to the service.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
