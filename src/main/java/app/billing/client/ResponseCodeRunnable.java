/*
 * Delivers a finished acknowledge request to the listener of the AcknowledgePurchaseCallable. It
 * builds a BillingResult from the stored response code and debug message.
 */
package app.billing.client;

import com.android.billingclient.api.BillingResult;

/**
 * A runnable that reports the response code and debug message of an acknowledge request.
 */
public class ResponseCodeRunnable implements Runnable {

    public final AcknowledgePurchaseCallable listener;

    public final int responseCode;

    public final String debugMessage;

    /**
     * The code and message passed in come from the bundle that the billing service returned to
     * AcknowledgePurchaseCallable.
     */
    public ResponseCodeRunnable(AcknowledgePurchaseCallable listener, int responseCode,
                                String debugMessage) {
        this.listener = listener;
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    @Override
    public void run() {
        BillingResult.Builder builder = BillingResult.newBuilder();
        builder.setResponseCode(responseCode);
        builder.setDebugMessage(debugMessage);
        BillingResult result = builder.build();
        listener.listener.onAcknowledgePurchaseResponse(result);
    }

}
