/*
 * Robolectric tests of the ad-removal billing path, run against a MainActivity taken through its
 * full lifecycle. A local PlayStore implements IInAppBillingService and is installed with
 * BillingClientImpl.setServiceForTests. Tests that install none exercise the paths where the
 * service is missing, and the After hook clears it so no store reaches the next test. Outcomes are
 * read from dialogs, views, toasts and the strings that loggedEvents returns.
 */
package com.melnetec.riddles

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.billing.AdRemovalBilling
import app.billing.ConnectToPlayDialog
import app.billing.RemoveAdsDialog
import com.android.billingclient.api.BillingClientImpl
import com.android.vending.billing.IInAppBillingService
import com.google.android.gms.ads.AdView
import com.melnetec.riddles.activity.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowToast

/**
 * A Play Store of the test's own that holds the given in-app purchases and acknowledges them.
 */
private class PlayStore(vararg skus: String) : IInAppBillingService {
    /**
     * Each sku becomes one purchase JSON whose token is built from it. For example, sku ad_removal
     * gives purchaseToken token-ad_removal, which is what the acknowledge test expects to find
     * recorded.
     */
    val purchases = skus.map { """{"productId":"$it","purchaseToken":"token-$it","purchaseState":1}""" }
    /**
     * Tokens in the order acknowledgePurchase received them; duplicates are kept.
     */
    val acknowledged = mutableListOf<String>()

    /**
     * Every reply is a Bundle that starts with only RESPONSE_CODE; the methods below add data
     * where they have any.
     */
    private fun answer(code: Int) = Bundle().apply { putInt("RESPONSE_CODE", code) }

    /**
     * Purchases are reported only for the inapp type. Any other type, such as subs, gets an empty
     * list with the same response code.
     */
    override fun getPurchases(apiVersion: Int, packageName: String, type: String) = answer(0).apply {
        putStringArrayList("INAPP_PURCHASE_DATA_LIST", ArrayList(if (type == "inapp") purchases else listOf()))
    }

    override fun acknowledgePurchase(apiVersion: Int, packageName: String, purchaseToken: String, extraParams: Bundle) =
        answer(0).also { acknowledged += purchaseToken }

    /**
     * The sku-details and buy-intent calls return a response code only, with no details or intent
     * in the Bundle.
     */
    override fun getSkuDetails(apiVersion: Int, packageName: String, type: String, skusBundle: Bundle) = answer(4)
    override fun getBuyIntent(apiVersion: Int, packageName: String, sku: String, type: String) = answer(3)
    override fun getBuyIntentToReplaceSkus(apiVersion: Int, packageName: String, oldSkus: List<String>, sku: String,
        type: String) = answer(3)
    override fun getBuyIntentExtraParams(apiVersion: Int, packageName: String, sku: String, type: String,
        extraParams: Bundle) = answer(3)
}

@RunWith(RobolectricTestRunner::class)
class BillingTest {

    @get:Rule
    val newInstall = NewInstall()

    /**
     * Removes any store installed by setServiceForTests, which the tests that expect a
     * disconnected service rely on.
     */
    @After
    fun noPlayStore() = BillingClientImpl.setServiceForTests(null)

    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Comparing with false rather than negating means a still-null adsRemoved keeps the wait
        // going until billing has settled.
        waitFor { main.adsRemoved == false }
        return main
    }

    private inline fun <reified T : DialogFragment> MainActivity.shown(): AlertDialog {
        // The condition already holds, so waitFor is called only for what it does besides
        // checking. single() then fails unless exactly one fragment of type T is attached.
        waitFor { true }
        return supportFragmentManager.fragments.filterIsInstance<T>().single().dialog as AlertDialog
    }

    /**
     * With no store installed, the first pick of the menu item is dismissed with Later, and the
     * second is accepted, which opens the connect dialog.
     */
    @Test
    fun removeAdsWithBillingUnavailableOffersRetryThatFailsAndStaysOpen() {
        val main = startMain()
        assertTrue(main.menuItemVisible(R.id.action_ad_removal))
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_ad_removal))
        main.shown<RemoveAdsDialog>().click(AlertDialog.BUTTON_NEGATIVE)
        assertTrue(loggedEvents().contains("remove_ads_dialog response=later"))

        main.onOptionsItemSelected(RoboMenuItem(R.id.action_ad_removal))
        main.shown<RemoveAdsDialog>().click(AlertDialog.BUTTON_POSITIVE)
        assertTrue(loggedEvents().contains("remove_ads_dialog response=sure"))
        val connect = main.shown<ConnectToPlayDialog>()
        assertTrue(connect.isShowing)
        val spinner = connect.findViewById<View>(R.id.connectToPlayProgressBar)!!
        val retry = connect.getButton(AlertDialog.BUTTON_POSITIVE)

        retry.performClick()
        // While connecting, the spinner shows and retry is disabled, so it cannot be pressed
        // twice.
        assertEquals(View.VISIBLE, spinner.visibility)
        assertFalse(retry.isEnabled)
        waitFor { true }
        // The attempt fails with no store, which hides the spinner and re-enables retry, but the
        // dialog stays open. Only the negative button closes it and logs cancel.
        assertEquals(View.GONE, spinner.visibility)
        assertTrue(retry.isEnabled)
        assertTrue(connect.isShowing)

        connect.click(AlertDialog.BUTTON_NEGATIVE)
        assertFalse(connect.isShowing)
        assertTrue(loggedEvents().contains("connect_to_play_dialog response=cancel"))
    }

    @Test
    fun bannerLoadsWhileAdsShowAndFollowsTheScreen() {
        val controller = openRiddles(false)
        val banner = controller.get().findViewById<AdView>(R.id.riddleBannerAd)
        waitFor { banner.isLoaded }
        assertEquals("Ad banner", (banner.getChildAt(0) as android.widget.TextView).text.toString())
        assertEquals(View.VISIBLE, banner.visibility)
        controller.pause()
        assertTrue(banner.isPaused)
        controller.resume()
        assertFalse(banner.isPaused)
        controller.pause().stop().destroy()
        assertTrue(banner.isDestroyed)
    }

    /**
     * With no store, each purchase query fails. Exactly two results are logged, inapp first and
     * subs second, both SERVICE_DISCONNECTED, and the products list is empty rather than null.
     */
    @Test
    fun connectingWithoutPlayStoreQueriesBothKindsAndKeepsAds() {
        val main = startMain()
        val failed = loggedEvents().filter { it.startsWith("billing_query_purchases_result") }
        assertEquals(2, failed.size)
        assertTrue(failed.all { it.contains("response_code_meaning=SERVICE_DISCONNECTED") })
        assertTrue(failed[0].contains("sku_type=inapp") && failed[1].contains("sku_type=subs"))
        assertEquals(listOf<Any>(), main.billingRepo.productsLiveData.value)
    }

    @Test
    fun aPurchaseFromTheStoreRemovesAdsAndIsAcknowledged() {
        val activity = openRiddles(false).get()
        val banner = activity.findViewById<AdView>(R.id.riddleBannerAd)
        waitFor { banner.isLoaded }
        val store = PlayStore(AdRemovalBilling.adRemovalProduct.productId)
        // The store is installed only after the activity has started, so its first connection ran
        // without one. The explicit connect below is what reaches the store.
        BillingClientImpl.setServiceForTests(store)

        activity.billingRepo.connect()
        // Owning the ad-removal product hides the banner and the menu item and shows the thank-you
        // toast. The purchase is then acknowledged once, by token-ad_removal, with an OK result
        // logged.
        waitFor { activity.adsRemoved == true }
        assertEquals(View.GONE, banner.visibility)
        assertFalse(activity.menuItemVisible(R.id.action_ad_removal))
        assertEquals("Thanks for supporting the app! You will never see ads in this app again.",
            ShadowToast.getTextOfLatestToast())
        waitFor { loggedEvents().any { it.startsWith("billing_acknowledge_purchase_result") } }
        assertEquals(listOf("token-ad_removal"), store.acknowledged)
        assertTrue(loggedEvents().last { it.startsWith("billing_acknowledge_purchase_result") }
            .contains("response_code_meaning=OK"))
    }

    @Test
    fun purchaseUpdateBroadcastReachesTheManager() {
        val main = startMain()
        val client = main.billingRepo.billingClient as BillingClientImpl
        val update = Intent().putExtra("RESPONSE_CODE", 1).putExtra("DEBUG_MESSAGE", "canceled")
        // The update Intent goes straight to the receiver reached through the client's d field
        // rather than through a broadcast. Response code 1 must be logged as USER_CANCELED, with
        // null purchased product ids.
        client.d.receiver.onReceive(main, update)
        assertTrue(loggedEvents().contains("billing_purchase_result debug_message=canceled purchased_product_ids=null " +
            "response_code=1 response_code_meaning=USER_CANCELED"))
    }

    @Test
    fun launchPurchaseWithBillingNotReadyLogsDisconnectedAndSaysSo() {
        val main = startMain()
        // Billing never connected, so launchPurchase logs a launch_billing_flow event with
        // SERVICE_DISCONNECTED and shows the generic error toast.
        main.launchPurchase(AdRemovalBilling.adRemovalProduct.productId)
        assertTrue(loggedEvents().any { it.startsWith("launch_billing_flow") && it.contains("response_code_meaning=SERVICE_DISCONNECTED") })
        assertEquals("Uh oh! Something went wrong. Please try again or contact support.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aRetryThatConnectsWhileTheAppIsInTheBackgroundLeavesTheDialogToTheReturn() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        waitFor { main.adsRemoved == false }
        main.onOptionsItemSelected(RoboMenuItem(R.id.action_ad_removal))
        main.shown<RemoveAdsDialog>().click(AlertDialog.BUTTON_POSITIVE)
        val connect = main.shown<ConnectToPlayDialog>()
        // An empty store is installed just before retry, so this retry can connect. The activity
        // is then paused and stopped before the result is handled.
        BillingClientImpl.setServiceForTests(PlayStore())
        connect.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        controller.pause().stop()
        waitFor { true }
        controller.start().resume()
        waitFor { true }
        // Back in the foreground, the connect dialog is still showing with retry enabled, so a
        // connection made in the background did not close it.
        assertTrue(connect.isShowing)
        assertTrue(connect.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled)
    }
}
