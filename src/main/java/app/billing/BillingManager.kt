package app.billing

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import app.riddles.analytics.EventLogger
import app.riddles.analytics.FirebaseLogger
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The billing manager takes a [ProductCatalog] as a parameter and keeps the [SkuDetails]
 * that Google Play returns for the catalog's products.
 *
 * It also manages the connection to the billing service and scans for any purchase
 * that the user has completed.
 */
open class BillingManager(application: Application, private val productCatalog: ProductCatalog) :
    PurchasesUpdatedListener, BillingClientStateListener,
    AcknowledgePurchaseResponseListener {

    @JvmField
    val billingClient: BillingClient

    /**
     * The sku details found in Google Play for the catalog's products.
     */
    private var skuDetails: List<SkuDetails> = listOf()

    /**
     * A list of currently purchased products.
     */
    val productsLiveData: MutableLiveData<List<Product>> = MutableLiveData()

    // Copy on write: a listener may remove itself while it is being notified.
    val listeners: MutableList<BillingUpdateListener> = CopyOnWriteArrayList<BillingUpdateListener>()
    val tracker: FirebaseLogger

    init {
        tracker = FirebaseLogger.getInstance(application)

        billingClient = BillingClient.newBuilder(application.applicationContext)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        // Start setup. This is asynchronous and the specified listener will be called
        // once setup completes.
        // It also starts to report all the new purchases through onPurchasesUpdated() callback.
        connect()
    }

    fun connect() {
        billingClient.startConnection(this)
    }

    /**
     * This is called back in response to the startConnection() call.
     * Query the list of available purchases and refresh the list of SKUs in case there
     * are new ones.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        notifyBillingResult(billingResult)
    }

    /**
     * Called when the connection to the billing service is lost; nothing is done here.
     */
    override fun onBillingServiceDisconnected() {
    }

    /**
     * Refreshes the purchases, queries the sku details when needed and passes the
     * result on to the listeners.
     */
    private fun notifyBillingResult(billingResult: BillingResult) {
        // Fetch existing purchases
        this.refreshPurchases()

        // If connection successful, fetch a list of all SKUs
        if (billingResult.responseCode == BillingResponseCode.OK && billingClient.isReady) {
            // Only fetch if the published products don't cover the whole catalog
            val currentList = productsLiveData.value
            if (!(currentList ?: listOf()).containsAll(productCatalog.products)) {
                val oneTime: MutableList<Product> = mutableListOf()
                val subs: MutableList<Product> = mutableListOf()
                for (product in productCatalog.products) {
                    if (product.productType == ProductType.SUBSCRIPTION) {
                        subs.add(product)
                    } else {
                        oneTime.add(product)
                    }
                }
                querySkuDetails(BillingClient.SkuType.INAPP, oneTime)
                querySkuDetails(BillingClient.SkuType.SUBS, subs)
            }
        }

        for (listener in listeners) {
            listener.onBillingResult(billingResult)
        }
    }

    fun refreshPurchases() {
        acknowledgePurchases(queryAllPurchases())
    }

    /**
     * Queries the in-app and subscription purchases, publishes the products of the
     * completed purchases and returns those purchases.
     */
    private fun queryAllPurchases(): List<Purchase> {
        val purchasesResult = (queryPurchases(BillingClient.SkuType.INAPP) +
            queryPurchases(BillingClient.SkuType.SUBS))
            .filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }

        val productMap = productCatalog.filterProducts(purchasesResult)

        productsLiveData.value = productMap

        return purchasesResult
    }

    /**
     * Queries the purchases of the given type and logs a failed query.
     *
     * Note: this blocks while waiting for Google Play.
     */
    private fun queryPurchases(skuType: String): List<Purchase> {
        return billingClient.queryPurchases(skuType).let { result ->
            if (result.billingResult == null || result.billingResult.responseCode != BillingResponseCode.OK) {
                val params = Bundle()
                params.putString("sku_type", skuType)
                params.putInt("response_code", result.billingResult.responseCode)
                params.putString(
                    "response_code_meaning",
                    when (result.billingResult.responseCode) {
                        BillingResponseCode.SERVICE_TIMEOUT -> {
                            "SERVICE_TIMEOUT"
                        }
                        BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                            "FEATURE_NOT_SUPPORTED"
                        }
                        BillingResponseCode.SERVICE_DISCONNECTED -> {
                            "SERVICE_DISCONNECTED"
                        }
                        BillingResponseCode.OK -> {
                            "OK"
                        }
                        BillingResponseCode.USER_CANCELED -> {
                            "USER_CANCELED"
                        }
                        BillingResponseCode.SERVICE_UNAVAILABLE -> {
                            "SERVICE_UNAVAILABLE"
                        }
                        BillingResponseCode.BILLING_UNAVAILABLE -> {
                            "BILLING_UNAVAILABLE"
                        }
                        BillingResponseCode.ITEM_UNAVAILABLE -> {
                            "ITEM_UNAVAILABLE"
                        }
                        BillingResponseCode.DEVELOPER_ERROR -> {
                            "DEVELOPER_ERROR"
                        }
                        BillingResponseCode.ERROR -> {
                            "ERROR"
                        }
                        BillingResponseCode.ITEM_ALREADY_OWNED -> {
                            "ITEM_ALREADY_OWNED"
                        }
                        BillingResponseCode.ITEM_NOT_OWNED -> {
                            "ITEM_NOT_OWNED"
                        }
                        else -> {
                            "UNKNOWN"
                        }
                    }
                )
                params.putString(
                    "purchased_product_ids",
                    result.purchasesList?.joinToString { it.sku }
                )
                tracker.logEvent("billing_query_purchases_result", params)
            }
            result.purchasesList ?: listOf()
        }
    }

    fun findSkuDetails(productId: String): SkuDetails? {
        synchronized(skuDetails) {
            return skuDetails.firstOrNull { it.sku == productId }
        }
    }

    /**
     * Queries the sku details of the given products from Google Play and adds them to
     * the known sku details. These carry the localized price, title and description.
     */
    private fun querySkuDetails(skuType: String, skuList: List<Product>) {
        if (skuList.isEmpty()) {
            // Nothing to query
            return
        }

        val skuIdsList = skuList.map { it.productId }

        with(SkuDetailsResponseListener { billingResult, details ->
            if (billingResult != null && billingResult.responseCode == BillingResponseCode.OK) {
                synchronized(skuDetails) {
                    skuDetails = skuDetails + details
                }
            }
        }) {
            billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                    .setType(skuType)
                    .setSkusList(skuIdsList)
                    .build(),
                this
            )
        }
    }

    /**
     * Invoked when purchases were updated. Logs the result and, on success, refreshes
     * the purchases and acknowledges the new ones.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        val params = Bundle()
        params.putInt("response_code", billingResult.responseCode)
        params.putString("debug_message", billingResult.debugMessage)
        params.putString(
            "response_code_meaning",
            when (billingResult.responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> {
                    "SERVICE_TIMEOUT"
                }
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    "FEATURE_NOT_SUPPORTED"
                }
                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    "SERVICE_DISCONNECTED"
                }
                BillingResponseCode.OK -> {
                    "OK"
                }
                BillingResponseCode.USER_CANCELED -> {
                    "USER_CANCELED"
                }
                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    "SERVICE_UNAVAILABLE"
                }
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    "BILLING_UNAVAILABLE"
                }
                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    "ITEM_UNAVAILABLE"
                }
                BillingResponseCode.DEVELOPER_ERROR -> {
                    "DEVELOPER_ERROR"
                }
                BillingResponseCode.ERROR -> {
                    "ERROR"
                }
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    "ITEM_ALREADY_OWNED"
                }
                BillingResponseCode.ITEM_NOT_OWNED -> {
                    "ITEM_NOT_OWNED"
                }
                else -> {
                    "UNKNOWN"
                }
            }
        )
        params.putString(
            "purchased_product_ids",
            purchases?.joinToString { it.sku }
        )
        tracker.logEvent("billing_purchase_result", params)

        if (billingResult.responseCode == BillingResponseCode.OK) {
            // Refresh the purchases and acknowledge the new ones
            queryAllPurchases()
            acknowledgePurchases(purchases)
        }
    }

    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        val params = Bundle()
        params.putInt("response_code", billingResult.responseCode)
        params.putString("debug_message", billingResult.debugMessage)
        params.putString(
            "response_code_meaning",
            when (billingResult.responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> {
                    "SERVICE_TIMEOUT"
                }
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> {
                    "FEATURE_NOT_SUPPORTED"
                }
                BillingResponseCode.SERVICE_DISCONNECTED -> {
                    "SERVICE_DISCONNECTED"
                }
                BillingResponseCode.OK -> {
                    "OK"
                }
                BillingResponseCode.USER_CANCELED -> {
                    "USER_CANCELED"
                }
                BillingResponseCode.SERVICE_UNAVAILABLE -> {
                    "SERVICE_UNAVAILABLE"
                }
                BillingResponseCode.BILLING_UNAVAILABLE -> {
                    "BILLING_UNAVAILABLE"
                }
                BillingResponseCode.ITEM_UNAVAILABLE -> {
                    "ITEM_UNAVAILABLE"
                }
                BillingResponseCode.DEVELOPER_ERROR -> {
                    "DEVELOPER_ERROR"
                }
                BillingResponseCode.ERROR -> {
                    "ERROR"
                }
                BillingResponseCode.ITEM_ALREADY_OWNED -> {
                    "ITEM_ALREADY_OWNED"
                }
                BillingResponseCode.ITEM_NOT_OWNED -> {
                    "ITEM_NOT_OWNED"
                }
                else -> {
                    "UNKNOWN"
                }
            }
        )
        tracker.logEvent("billing_acknowledge_purchase_result", params)
    }

    /**
     * Acknowledges every completed purchase that is not acknowledged yet.
     */
    private fun acknowledgePurchases(purchases: List<Purchase>?) {
        if (purchases == null) {
            return
        }
        for (purchase in purchases.filter {
            it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged()
        }) {
            // Acknowledge each purchase
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(
                acknowledgePurchaseParams, this
            )
        }
    }
}
