// Stand-in for the Play Store's in-app billing service interface (the service the billing client binds to).
// There is no Play Store here, so nothing in main code implements it: the client only gets one when a test
// installs its own implementation through BillingClientImpl.setServiceForTests.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.List;

/**
 * The billing service's requests. Each answers a bundle holding the int "RESPONSE_CODE" (a
 * BillingClient.BillingResponseCode) and an optional "DEBUG_MESSAGE"; buy intents add the PendingIntent
 * "BUY_INTENT", sku details add "DETAILS_LIST" (a string list of sku details JSON) and purchases add
 * "INAPP_PURCHASE_DATA_LIST" (a string list of purchase JSON).
 */
public interface IInAppBillingService {

    /** The buy intent for one sku. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type)
            throws RemoteException;

    /** The buy intent for a sku that replaces the given old skus. */
    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String sku,
            String type) throws RemoteException;

    /** The buy intent for one sku, with the extra params of the purchase flow. */
    Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type,
            Bundle extraParams) throws RemoteException;

    /** Acknowledges the purchase with the given token. */
    Bundle acknowledgePurchase(int apiVersion, String packageName, String purchaseToken, Bundle extraParams)
            throws RemoteException;

    /** The details of the skus listed under "ITEM_ID_LIST" in skusBundle. */
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    /** The purchases of the given type that the user holds. */
    Bundle getPurchases(int apiVersion, String packageName, String type) throws RemoteException;
}
