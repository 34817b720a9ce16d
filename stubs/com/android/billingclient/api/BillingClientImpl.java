// Stand-in for Google Play Billing's BillingClientImpl, the client that BillingClient.newBuilder().build() makes.
// There is no Play Store here: startConnection reports BILLING_UNAVAILABLE, the client is never ready and holds
// no purchases. Only a test may give it a billing service (setServiceForTests), and with it purchases.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.util.BillingHelper;
import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import app.billing.client.AcknowledgePurchaseCallable;
import app.billing.client.BillingBroadcastManager;
import app.billing.client.NullResultRunnable;
import app.billing.client.QueryPurchasesCallable;
import app.billing.client.ServiceDisconnectedRunnable;

public class BillingClientImpl extends BillingClient {

    private static final String TAG = "BillingClient";

    /** The service API version of the purchases and sku details queries. */
    private static final int QUERY_API_VERSION = 9;

    /** The billing service a test installed; never set by main code. */
    private static volatile IInAppBillingService serviceForTests;

    /**
     * Installs the billing service that the next startConnection binds to, standing in for the Play Store;
     * null takes it away. For tests only: with no service, the client answers BILLING_UNAVAILABLE.
     */
    public static void setServiceForTests(IInAppBillingService service) {
        serviceForTests = service;
    }

    /** The version of this billing library, sent along with the requests. */
    public final String b = "stand-in";

    /** Holds the purchases-updated listener. */
    public final BillingBroadcastManager d;

    /** The app context. */
    public final Context e;

    /** Child-directed treatment: 0, unspecified. */
    public final int f;

    /** Under the age of consent: 0, unspecified. */
    public final int g;

    /** The bound billing service, null while not connected. */
    public volatile IInAppBillingService h;

    /** Whether the service supports subscriptions. */
    public volatile boolean j;

    /** Whether the service supports subscription updates (replacing skus). */
    public volatile boolean k;

    /** Whether the service supports extra params for the buy intent. */
    public volatile boolean l;

    /** Whether the service supports pending purchases. */
    public volatile boolean n;

    /** Whether the app enabled pending purchases. */
    public final boolean p;

    /** Receives the purchase flow's result and passes it to the purchases-updated listener. */
    public final ResultReceiver r;

    private final Handler uiThreadHandler = new Handler(Looper.getMainLooper());

    private ExecutorService executorService;

    BillingClientImpl(Context context, PurchasesUpdatedListener listener, boolean pendingPurchasesEnabled) {
        this.e = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.d = new BillingBroadcastManager(this.e, listener);
        this.f = 0;
        this.g = 0;
        this.p = pendingPurchasesEnabled;
        this.r = new ResultReceiver(uiThreadHandler) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                BillingResult result = BillingResult.newBuilder().setResponseCode(resultCode)
                        .setDebugMessage(BillingHelper.getDebugMessageFromBundle(resultData, TAG)).build();
                d.getListener().onPurchasesUpdated(result, BillingHelper.extractPurchases(resultData));
            }
        };
    }

    @Override
    public void startConnection(final BillingClientStateListener listener) {
        final BillingResult result;
        IInAppBillingService service = serviceForTests;
        if (isReady()) {
            BillingHelper.logVerbose(TAG, "Service connection is valid. No need to re-initialize.");
            result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        } else if (service == null) {
            BillingHelper.logWarn(TAG, "Billing service unavailable on device.");
            result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.BILLING_UNAVAILABLE)
                    .setDebugMessage("Billing service unavailable on device.").build();
        } else {
            j = true;
            k = true;
            l = true;
            n = true;
            h = service;
            result = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build();
        }
        a(() -> listener.onBillingSetupFinished(result));
    }

    @Override
    public boolean isReady() {
        return h != null;
    }

    @Override
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        IInAppBillingService service = h;
        if (service == null) {
            return new Purchase.PurchasesResult(BillingResults.m, null);
        }
        if (TextUtils.isEmpty(skuType)) {
            BillingHelper.logWarn(TAG, "Please provide a valid SKU type.");
            return new Purchase.PurchasesResult(BillingResults.k, null);
        }
        Bundle answer;
        try {
            answer = service.getPurchases(QUERY_API_VERSION, e.getPackageName(), skuType);
        } catch (Exception ex) {
            BillingHelper.logWarn(TAG, "Got exception trying to get purchases: " + ex + "; try to reconnect");
            return new Purchase.PurchasesResult(BillingResults.m, null);
        }
        BillingResult result = BillingResult.newBuilder()
                .setResponseCode(BillingHelper.getResponseCodeFromBundle(answer, TAG))
                .setDebugMessage(BillingHelper.getDebugMessageFromBundle(answer, TAG)).build();
        if (result.getResponseCode() != BillingResponseCode.OK) {
            return new Purchase.PurchasesResult(result, null);
        }
        List<Purchase> purchases = BillingHelper.extractPurchases(answer);
        return new Purchase.PurchasesResult(result, purchases == null ? new ArrayList<>() : purchases);
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        if (!isReady()) {
            listener.onSkuDetailsResponse(BillingResults.m, null);
            return;
        }
        if (TextUtils.isEmpty(params.getSkuType())) {
            BillingHelper.logWarn(TAG, "Please fix the input params. SKU type can't be empty.");
            listener.onSkuDetailsResponse(BillingResults.k, null);
            return;
        }
        if (params.getSkusList() == null) {
            BillingHelper.logWarn(TAG, "Please fix the input params. The list of SKUs can't be empty.");
            listener.onSkuDetailsResponse(BillingResults.j, null);
            return;
        }
        a(new QueryPurchasesCallable(this, params.getSkuType(), params.getSkusList(), listener), 30000L,
                new NullResultRunnable(this, listener));
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params,
            AcknowledgePurchaseResponseListener listener) {
        if (!isReady()) {
            new ServiceDisconnectedRunnable(this, listener).run();
            return;
        }
        a(new AcknowledgePurchaseCallable(this, params, listener), 30000L,
                () -> listener.onAcknowledgePurchaseResponse(BillingResults.n));
    }

    /**
     * Queries the details of the given skus from the service; runs off the UI thread.
     */
    public SkuDetails.SkuDetailsResult a(String productType, List<String> skus) {
        IInAppBillingService service = h;
        if (service == null) {
            return new SkuDetails.SkuDetailsResult(null, BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingResults.m.getDebugMessage());
        }
        Bundle skusBundle = new Bundle();
        skusBundle.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        skusBundle.putString("playBillingLibraryVersion", b);
        Bundle answer;
        try {
            answer = service.getSkuDetails(QUERY_API_VERSION, e.getPackageName(), productType, skusBundle);
        } catch (Exception ex) {
            BillingHelper.logWarn(TAG, "querySkuDetailsAsync got a remote exception (try to reconnect)." + ex);
            return new SkuDetails.SkuDetailsResult(null, BillingResponseCode.SERVICE_DISCONNECTED,
                    BillingResults.m.getDebugMessage());
        }
        int responseCode = BillingHelper.getResponseCodeFromBundle(answer, TAG);
        String debugMessage = BillingHelper.getDebugMessageFromBundle(answer, TAG);
        if (responseCode != BillingResponseCode.OK) {
            BillingHelper.logWarn(TAG, "getSkuDetails() failed. Response code: " + responseCode);
            return new SkuDetails.SkuDetailsResult(null, responseCode, debugMessage);
        }
        ArrayList<String> detailsList = answer.getStringArrayList("DETAILS_LIST");
        if (detailsList == null) {
            BillingHelper.logWarn(TAG, "querySkuDetailsAsync got null response list");
            return new SkuDetails.SkuDetailsResult(null, BillingResponseCode.ERROR, "Item is unavailable.");
        }
        List<SkuDetails> skuDetails = new ArrayList<>();
        for (String details : detailsList) {
            try {
                skuDetails.add(new SkuDetails(details));
            } catch (Exception ex) {
                BillingHelper.logWarn(TAG, "Got a JSON exception trying to decode SkuDetails.");
                return new SkuDetails.SkuDetailsResult(null, BillingResponseCode.ERROR,
                        "Error trying to decode SkuDetails.");
            }
        }
        return new SkuDetails.SkuDetailsResult(skuDetails, responseCode, debugMessage);
    }

    /**
     * Runs the callable off the UI thread; when it has not finished after timeoutMillis, it is cancelled and
     * onTimeout (if any) runs on the UI thread.
     */
    public <T> Future<T> a(Callable<T> callable, long timeoutMillis, Runnable onTimeout) {
        final Future<T> future = executor().submit(callable);
        uiThreadHandler.postDelayed(() -> {
            if (!future.isDone() && !future.isCancelled()) {
                future.cancel(true);
                BillingHelper.logWarn(TAG, "Async task is taking too long, cancel it!");
                if (onTimeout != null) {
                    onTimeout.run();
                }
            }
        }, timeoutMillis);
        return future;
    }

    /**
     * Runs the runnable on the UI thread.
     */
    public void a(Runnable runnable) {
        uiThreadHandler.post(runnable);
    }

    /**
     * Reports the result of a purchase flow that did not start to the purchases-updated listener.
     */
    public void a(BillingResult result) {
        a(() -> d.getListener().onPurchasesUpdated(result, null));
    }

    private synchronized ExecutorService executor() {
        if (executorService == null) {
            executorService = Executors.newCachedThreadPool(runnable -> {
                Thread thread = new Thread(runnable, "BillingClient");
                thread.setDaemon(true);
                return thread;
            });
        }
        return executorService;
    }
}
