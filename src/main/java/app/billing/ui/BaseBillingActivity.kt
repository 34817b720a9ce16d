/*
 * Base activity that ties the options menu, dialog bookkeeping and saved riddle-list positions to
 * an ad-removal billing repository. onCreate fetches the shared event logger and the billing
 * repository, then observes the repository's product list; each update reaches setAdsRemoved
 * through SkuListObserver and rebuilds the menu. The key of the current dialog is written to the
 * saved instance state and handed back through onCurrentDialogChanged after recreation, so
 * subclasses can rebuild the dialog. launchPurchase builds a buy intent against the concrete
 * billing client, starts the proxy billing activity when the response is OK, logs the outcome as a
 * "launch_billing_flow" event and shows a toast for any non-OK result. billingRepo and analytics
 * are lateinit, so anything that uses them needs onCreate to have run first.
 */
package app.billing.ui

import app.billing.client.BuyIntentExtraParamsCallable
import app.billing.client.ReplaceSkusBuyIntentCallable
import app.billing.client.BuyIntentCallable
import android.app.Dialog
import android.app.PendingIntent
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceManager
import app.billing.AdRemovalBilling
import app.billing.BillingListener
import app.billing.RemoveAdsDialog
import app.riddles.analytics.EventLogger
import app.riddles.analytics.FirebaseLogger
import app.util.ToastHelper
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientImpl
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.BillingResults
import com.android.billingclient.api.ProxyBillingActivity
import com.android.billingclient.util.BillingHelper
import com.melnetec.riddles.R
import com.melnetec.riddles.activity.AppInfoActivity
import com.melnetec.riddles.activity.FeedbackActivity
import com.melnetec.riddles.activity.SettingsActivity
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

abstract class BaseBillingActivity : AppCompatActivity(), BillingListener {
    /**
     * Resolved on first use rather than at construction, because the activity cannot act as a
     * Context before it is attached.
     */
    val defaultSharedPref: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(
            this
        )
    }

    lateinit var analytics: EventLogger

    lateinit var billingRepo: AdRemovalBilling
        private set

    /**
     * Null until the first product list arrives; setAdsRemoved relies on that null to stay silent
     * on the first report.
     */
    var adsRemoved: Boolean? = null
        private set

    var toast: Toast? = null

    /**
     * Only dialogKey survives recreation; the Dialog object itself is dismissed and dropped in
     * onDestroy.
     */
    protected var dialog: Dialog? = null
    var dialogKey: String? = null
        protected set

    /**
     * Reads 0 when nothing has been saved yet; saveAllRiddlePosition writes the same key.
     */
    val allRiddlePosition: Int
        get() = defaultSharedPref.getInt("allRiddlePosition", 0)

    val favoriteRiddlePosition: Int
        get() = defaultSharedPref.getInt("favoriteRiddlePosition", 0)

    open fun setAdsRemoved(adsRemoved: Boolean) {
        val oldValue = this.adsRemoved
        // Thanks the user only on a known false-to-true change: null to true (the first report)
        // shows nothing, false to true shows the toast, and true to true shows nothing.
        if (oldValue != null && oldValue != adsRemoved && adsRemoved) {
            ToastHelper.makeToast(
                this,
                "Thanks for supporting the app! You will never see ads in this app again.",
                Toast.LENGTH_LONG
            ).show()
        }
        this.adsRemoved = adsRemoved

        // Asks the framework to recreate the options menu, so menu callbacks run again with the
        // new value.
        invalidateOptionsMenu()
    }

    /**
     * No-op hook; onCreate calls it with the restored key, which is null on a fresh start.
     */
    open fun onCurrentDialogChanged(newDialogKey: String?) {
    }

    /**
     * Forgets the dialog without dismissing it; callers that still have it showing must dismiss it
     * first, as onDestroy does.
     */
    fun clearDialog() {
        dialog = null
        dialogKey = null
    }

    /**
     * The key is recorded before show() so it is already in place if state is saved while the
     * dialog is open; a previous dialog is replaced without being dismissed.
     */
    fun showDialog(dialog: Dialog, key: String?) {
        this.dialog = dialog
        dialogKey = key
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both shared objects are obtained with the application, not the activity, as their
        // context.
        analytics = FirebaseLogger.getInstance(application)
        billingRepo = AdRemovalBilling.getInstance(application)

        dialogKey = savedInstanceState?.getString(CURRENT_DIALOG_KEY, null)
        onCurrentDialogChanged(dialogKey)

        // With this activity as lifecycle owner, updates arrive only while it is started, and the
        // observer is removed when it is destroyed.
        billingRepo.productsLiveData.observe(this, SkuListObserver(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        toast = null
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the references are cleared.
        if (dialog != null) {
            dialog!!.dismiss()
        }
        clearDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // Stays true for the three menu ids handled here; any other id takes whatever the
        // superclass returns.
        var handled = true

        when {
            id == R.id.action_ad_removal -> showAdRemovalDialog()
            id == R.id.action_app_info -> openAppInfo()
            id == R.id.action_settings -> openSettings()
            else -> handled = super.onOptionsItemSelected(item)
        }

        return handled
    }

    override fun onPause() {
        super.onPause()
        // Drops the reference only; a toast already on screen is not cancelled.
        toast = null
    }

    override fun onResume() {
        super.onResume()
        // Purchases are reloaded on each return to the foreground, but only once the client is
        // connected; before that the call is skipped.
        if (billingRepo.billingClient.isReady) {
            billingRepo.refreshPurchases()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null key is stored when no dialog is open, so the restore in onCreate yields null
        // again.
        outState.putString(CURRENT_DIALOG_KEY, dialogKey)
    }

    fun showAdRemovalDialog() {
        val removeAdsDialog = RemoveAdsDialog()
        removeAdsDialog.show(supportFragmentManager, removeAdsDialog.TAG)
    }

    fun openAppInfo() {
        startActivity(Intent(this, AppInfoActivity::class.java))
    }

    fun openSettings() {
        startActivityForResult(Intent(this, SettingsActivity::class.java), 1)
    }

    fun openFeedback(riddleNumber: Long? = null, feedbackSource: String? = null) {
        val i = Intent(this, FeedbackActivity::class.java)
        // Extras are added only when given, so FeedbackActivity sees the key missing rather than a
        // null value.
        if (riddleNumber != null) {
            i.putExtra(BUNDLE_RIDDLE_NUMBER, riddleNumber)
        }
        if (feedbackSource != null) {
            i.putExtra(BUNDLE_FEEDBACK_SOURCE, feedbackSource)
        }

        startActivity(i)
    }

    override fun launchPurchase(sku: String?) {
        // A null sku falls back to the ad-removal product.
        val skuId = sku ?: AdRemovalBilling.adRemovalProduct.productId
        val skuDetails = billingRepo.findSkuDetails(skuId)

        // Flow parameters with only the SKU details set.
        val flowParams = BillingFlowParams()
        flowParams.a = skuDetails
        flowParams.b = null
        flowParams.c = null
        flowParams.d = false
        flowParams.e = 0
        flowParams.f = null

        // Every branch below assigns this, and the result is then logged and passed to
        // showBillingError.
        var billingResult: BillingResult

        // The checks below read fields of the concrete implementation, so the repository's client
        // has to be a BillingClientImpl.
        val billingClient = billingRepo.billingClient as BillingClientImpl

        // Both values are null when no details were found for skuId, and the null-SKU check
        // catches that case.
        val itemType = skuDetails?.let { it.b.optString("type") }
        val testSku = skuDetails?.sku
        // The checks run in order and the first one that fails decides the result: client not
        // ready, then null SKU, then null item type, then the subscription case.
        if (!billingClient.isReady()) {
            billingClient.a(BillingResults.m)
            billingResult = BillingResults.m
        } else if (testSku == null) {
            BillingHelper.logWarn("BillingClient", "Please fix the input params. SKU can't be null.")
            billingClient.a(BillingResults.j)
            billingResult = BillingResults.j
        } else if (itemType == null) {
            BillingHelper.logWarn(
                "BillingClient",
                "Please fix the input params. SkuType can't be null."
            )
            billingClient.a(BillingResults.k)
            billingResult = BillingResults.k
        } else if (itemType == "subs" && !billingClient.j) {
            BillingHelper.logWarn("BillingClient", "Current client doesn't support subscriptions.")
            billingClient.a(BillingResults.o)
            billingResult = BillingResults.o
        } else {
            // These flags gate the capability checks below; hasSkusToReplace also selects the
            // replace-SKUs request when the extra-params request is not used.
            val hasSkusToReplace = flowParams.b != null
            val hasExtraParams =
                flowParams.d || flowParams.c != null || flowParams.f != null || flowParams.e != 0
            // True when the details carry a "rewardToken" entry, which is later copied into the
            // request bundle.
            val hasRewardToken = skuDetails != null && skuDetails.b.has("rewardToken")
            if (hasSkusToReplace && !billingClient.k) {
                BillingHelper.logWarn(
                    "BillingClient",
                    "Current client doesn't support subscriptions update."
                )
                billingClient.a(BillingResults.p)
                billingResult = BillingResults.p
            } else if (hasExtraParams && !billingClient.l) {
                BillingHelper.logWarn(
                    "BillingClient",
                    "Current client doesn't support extra params for buy intent."
                )
                billingClient.a(BillingResults.g)
                billingResult = BillingResults.g
            } else if (hasRewardToken && !billingClient.l) {
                BillingHelper.logWarn(
                    "BillingClient",
                    "Current client doesn't support extra params for buy intent."
                )
                billingClient.a(BillingResults.g)
                billingResult = BillingResults.g
            } else {
                BillingHelper.logVerbose(
                    "BillingClient",
                    "Constructing buy intent for $testSku, item type: $itemType"
                )
                // Each branch wraps a callable and passes it to the client together with 5000L;
                // the future it returns is awaited below.
                var bundleFuture: Future<Bundle>
                if (billingClient.l) {
                    val isPendingEnabled = billingClient.n
                    val enablePendingPurchases = billingClient.p
                    val playBillingLibVersion = billingClient.b
                    // Each entry is added only when set: the proration mode when non-zero, strings
                    // when non-empty, flags when true, so unset values produce no key at all.
                    val renewIntentsBundle = Bundle()
                    renewIntentsBundle.putString(
                        "playBillingLibraryVersion",
                        playBillingLibVersion
                    )
                    if (flowParams.replaceSkusProrationMode != 0) {
                        renewIntentsBundle.putInt(
                            "prorationMode",
                            flowParams.replaceSkusProrationMode
                        )
                    }
                    if (!TextUtils.isEmpty(flowParams.accountId)) {
                        renewIntentsBundle.putString(
                            "accountId",
                            flowParams.accountId
                        )
                    }
                    if (flowParams.vrPurchaseFlow) {
                        renewIntentsBundle.putBoolean("vr", true)
                    }
                    if (!TextUtils.isEmpty(flowParams.b)) {
                        renewIntentsBundle.putStringArrayList(
                            "skusToReplace",
                            ArrayList(Arrays.asList(flowParams.b))
                        )
                    }
                    if (!TextUtils.isEmpty(flowParams.developerId)) {
                        renewIntentsBundle.putString(
                            "developerId",
                            flowParams.developerId
                        )
                    }
                    // Added only when both client flags are set.
                    if (isPendingEnabled && enablePendingPurchases) {
                        renewIntentsBundle.putBoolean(
                            "enablePendingPurchases",
                            true
                        )
                    }
                    if (!skuDetails.skuDetailsToken.isEmpty()) {
                        renewIntentsBundle.putString(
                            "skuDetailsToken",
                            skuDetails.skuDetailsToken
                        )
                    }
                    // Only a reward-token purchase carries the token and the two age-related ints,
                    // and each int only when it is non-zero.
                    if (hasRewardToken) {
                        renewIntentsBundle.putString("rewardToken", skuDetails.b.optString("rewardToken"))
                        if (billingClient.f != 0) {
                            renewIntentsBundle.putInt(
                                "childDirected",
                                billingClient.f
                            )
                        }
                        if (billingClient.g != 0) {
                            renewIntentsBundle.putInt(
                                "underAgeOfConsent",
                                billingClient.g
                            )
                        }
                    }
                    // Traced example: with billingClient.n false and vrPurchaseFlow true,
                    // billingType is 7; with n true it is 9 whatever the VR flag is.
                    val billingType: Int
                    if (billingClient.n) {
                        billingType = 9
                    } else if (flowParams.vrPurchaseFlow) {
                        billingType = 7
                    } else {
                        billingType = 6
                    }
                    bundleFuture = billingClient.a(
                        BuyIntentExtraParamsCallable(
                            billingClient,
                            billingType,
                            testSku,
                            itemType,
                            renewIntentsBundle
                        ),
                        5000L, null
                    )
                } else if (hasSkusToReplace) {
                    bundleFuture = billingClient.a(ReplaceSkusBuyIntentCallable(
                        billingClient,
                        flowParams,
                        testSku
                    ), 5000L, null)
                } else {
                    bundleFuture = billingClient.a(
                        BuyIntentCallable(billingClient, testSku, itemType),
                        5000L, null
                    )
                }

                try {
                    // Blocks the calling thread for up to 5000 ms; a timeout lands in the first
                    // catch below.
                    val buyIntentBundle = bundleFuture.get(
                        5000L,
                        TimeUnit.MILLISECONDS
                    )
                    val responseCode = BillingHelper.getResponseCodeFromBundle(buyIntentBundle, "BillingClient")
                    val responseDebugMessage = BillingHelper.getDebugMessageFromBundle(buyIntentBundle, "BillingClient")
                    // A non-OK code from the service becomes the result, with the bundle's debug
                    // message, and is also passed to onPurchasesUpdated with no purchases.
                    if (responseCode != BillingResponseCode.OK) {
                        BillingHelper.logWarn(
                            "BillingClient",
                            "Unable to buy item, Error response code: $responseCode"
                        )
                        billingResult =
                            BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(
                                responseDebugMessage
                            ).build()
                        billingClient.d.listener.onPurchasesUpdated(
                            billingResult,
                            null
                        )
                    } else {
                        // On OK the proxy activity is started with the PendingIntent from the
                        // response's "BUY_INTENT" entry and the value stored under
                        // "result_receiver"; the purchase outcome does not come back through this
                        // method.
                        val intent = Intent(this, ProxyBillingActivity::class.java)
                        intent.putExtra("result_receiver", billingClient.r)
                        intent.putExtra("BUY_INTENT", buyIntentBundle.getParcelable<PendingIntent>("BUY_INTENT"))
                        this.startActivity(intent)
                        billingResult = BillingResults.l
                    }
                } catch (e: TimeoutException) {
                    BillingHelper.logWarn(
                        "BillingClient",
                        "Time out while launching billing flow: ; for sku: $testSku; try to reconnect"
                    )
                    billingClient.a(BillingResults.n)
                    billingResult = BillingResults.n
                } catch (e: CancellationException) {
                    BillingHelper.logWarn(
                        "BillingClient",
                        "Time out while launching billing flow: ; for sku: $testSku; try to reconnect"
                    )
                    billingClient.a(BillingResults.n)
                    billingResult = BillingResults.n
                } catch (e: Exception) {
                    BillingHelper.logWarn(
                        "BillingClient",
                        "Exception while launching billing flow: ; for sku: $testSku; try to reconnect"
                    )
                    billingClient.a(BillingResults.m)
                    billingResult = BillingResults.m
                }

            }
        }

        // The event records the numeric code, the debug message and a readable name; for example
        // ITEM_ALREADY_OWNED is logged as "ITEM_ALREADY_OWNED", and a code not listed here is
        // logged as "UNKNOWN".
        val params = Bundle()
        params.putInt("response_code", billingResult.responseCode)
        params.putString("debug_message", billingResult.debugMessage)
        params.putString("response_code_meaning", when(billingResult.responseCode) {
            BillingResponseCode.OK -> "OK"
            BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingResponseCode.ERROR -> "ERROR"
            BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            else -> "UNKNOWN"
        })
        billingRepo.tracker.logEvent("launch_billing_flow", params)

        // Runs on every path, so each non-OK outcome of the launch ends in a toast.
        showBillingError(billingResult.responseCode)
    }

    /**
     * OK stays silent, ITEM_ALREADY_OWNED gets its own message, and every other code gets the
     * generic one.
     */
    fun showBillingError(responseCode: Int) {
        when {
            responseCode == BillingResponseCode.OK -> {  /* do nothing */
            }
            responseCode == BillingResponseCode.ITEM_ALREADY_OWNED -> ToastHelper.makeToast(
                this,
                "Oops! You've already purchased this item. Please restart your app or contact support.",
                Toast.LENGTH_LONG
            ).show()
            else -> ToastHelper.makeToast(this, "Uh oh! Something went wrong. Please try again or contact support.", Toast.LENGTH_LONG).show()
        }
    }

    fun saveAllRiddlePosition(position: Int) {
        // apply() writes to disk in the background, but the allRiddlePosition getter sees the new
        // value at once.
        defaultSharedPref.edit().putInt("allRiddlePosition", position).apply()
    }

    fun saveFavoriteRiddlePosition(position: Int) {
        defaultSharedPref.edit().putInt("favoriteRiddlePosition", position).apply()
    }

    companion object {
        private val CURRENT_DIALOG_KEY = "currentDialogKey"

        /**
         * Public so that callers and FeedbackActivity can use the same extra keys.
         */
        val BUNDLE_RIDDLE_NUMBER = "riddleNumber"
        val BUNDLE_FEEDBACK_SOURCE = "feedbackSource"
    }
}
