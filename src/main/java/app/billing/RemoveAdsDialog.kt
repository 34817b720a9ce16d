/*
 * Shows a non-cancelable offer to remove ads, logs which button the user picks as a
 * "remove_ads_dialog" event, and on the positive button starts the purchase. The purchase is
 * handed to the host activity as a BillingListener when its billing client is ready; otherwise a
 * ConnectToPlayDialog opens for the same product id. Both the logging and the readiness check go
 * through the host activity as a BaseBillingActivity.
 */
package app.billing

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.billing.ui.BaseBillingActivity
import app.riddles.analytics.FirebaseLogger

class RemoveAdsDialog : DialogFragment() {

    // The tag the dialog is shown with.
    val TAG: String = "RemoveAdsDialog"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Remove Ads")
        builder.setMessage(
            "You don't like ads and neither do we!" +
                    "\n\n" +
                    "Upgrade to premium and you'll never see ads in this app again." +
                    "\n\n" +
                    "You'll also support development of this app, which helps us build new features for you to enjoy!"
        )

        builder.setNegativeButton("Keep Ads", ButtonListener(BUTTON_LATER, this))
        builder.setPositiveButton("  Remove Ads", ButtonListener(BUTTON_SURE, this))

        builder.setCancelable(false)

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    internal fun startPurchaseFlow() {
        val product = AdRemovalBilling.adRemovalProduct
        val billingRepo = (activity as? BaseBillingActivity)?.billingRepo
        // If the host is not a BaseBillingActivity, billingRepo is null and the user gets the
        // connect dialog instead.
        if (billingRepo != null && billingRepo.billingClient.isReady) {
            (activity as? BillingListener)?.launchPurchase(product.productId)
        } else {
            // Billing is not ready, ask the user to connect to Google Play first
            val dialog = ConnectToPlayDialog.newInstance(product.productId)
            // Throws when the fragment is no longer attached to an activity.
            dialog.show(activity!!.supportFragmentManager, dialog.tag)
        }
    }

    /**
     * One class serves both buttons: each instance keeps the constant it was built with and
     * branches on that, not on the click's index argument.
     */
    private class ButtonListener internal constructor(
        private val button: Int,
        private val fragment: RemoveAdsDialog
    ) : DialogInterface.OnClickListener {

        override fun onClick(dialog: DialogInterface?, i: Int) {
            when (button) {
                BUTTON_LATER -> {
                    sendDialogResponse(fragment, "later")
                }
                BUTTON_SURE -> {
                    sendDialogResponse(fragment, "sure")
                    // The "sure" response is logged before the purchase flow starts.
                    fragment.startPurchaseFlow()
                }
                else -> throw NullPointerException()
            }
        }

        private fun sendDialogResponse(dialog: RemoveAdsDialog, response: String) =
            Companion.sendDialogResponse(dialog, response)
    }

    companion object {
        /**
         * Only these two values are passed to ButtonListener in onCreateDialog.
         */
        private const val BUTTON_LATER = 0
        private const val BUTTON_SURE = 1

        private fun sendDialogResponse(dialog: RemoveAdsDialog, response: String) {
            (dialog.activity as? BaseBillingActivity)?.analytics?.let {
                Bundle().let { bundle ->
                    bundle.putString("response", response)
                    (it as FirebaseLogger).logEvent("remove_ads_dialog", bundle)
                }
            }
        }
    }
}
