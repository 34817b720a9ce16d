// Stand-in for Google Play Billing's BillingHelper: logging, and reading the billing service's answers
// (response code, debug message, purchases) out of bundles and intents.
package com.android.billingclient.util;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public final class BillingHelper {

    private BillingHelper() {
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarn(String tag, String msg) {
        Log.w(tag, msg);
    }

    /**
     * The response code of a service answer; a missing answer or code reads as ERROR.
     */
    public static int getResponseCodeFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return BillingResponseCode.ERROR;
        }
        if (!bundle.containsKey("RESPONSE_CODE")) {
            logWarn(tag, "No response code in bundle!");
            return BillingResponseCode.ERROR;
        }
        return bundle.getInt("RESPONSE_CODE", BillingResponseCode.ERROR);
    }

    /**
     * The debug message of a service answer, "" when it has none.
     */
    public static String getDebugMessageFromBundle(Bundle bundle, String tag) {
        if (bundle == null) {
            logWarn(tag, "Unexpected null bundle received!");
            return "";
        }
        String message = bundle.getString("DEBUG_MESSAGE");
        return message == null ? "" : message;
    }

    /**
     * The result that a purchase update broadcast carries in its extras.
     */
    public static BillingResult getBillingResultFromIntent(Intent intent, String tag) {
        if (intent == null) {
            logWarn(tag, "Got null intent!");
            return BillingResult.newBuilder().setResponseCode(BillingResponseCode.ERROR)
                    .setDebugMessage("An internal error occurred.").build();
        }
        Bundle extras = intent.getExtras();
        return BillingResult.newBuilder().setResponseCode(getResponseCodeFromBundle(extras, tag))
                .setDebugMessage(getDebugMessageFromBundle(extras, tag)).build();
    }

    /**
     * The purchases a service answer lists under "INAPP_PURCHASE_DATA_LIST", or null when it lists none or one
     * can't be read.
     */
    public static List<Purchase> extractPurchases(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        List<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        if (purchaseDataList == null) {
            return null;
        }
        List<Purchase> purchases = new ArrayList<>();
        for (String purchaseData : purchaseDataList) {
            try {
                purchases.add(new Purchase(purchaseData));
            } catch (JSONException e) {
                logWarn("BillingHelper", "Got an exception trying to decode the purchase: " + e);
                return null;
            }
        }
        return purchases;
    }

    /**
     * The extra params of an acknowledge request: the library version that asks.
     */
    public static Bundle makeAcknowledgeExtraParams(AcknowledgePurchaseParams params, String libraryVersion) {
        Bundle extraParams = new Bundle();
        extraParams.putString("playBillingLibraryVersion", libraryVersion);
        return extraParams;
    }
}
