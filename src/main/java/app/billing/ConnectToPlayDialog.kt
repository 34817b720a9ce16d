package app.billing

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingResult
import app.billing.ui.BaseBillingActivity
import app.riddles.analytics.FirebaseLogger
import com.melnetec.riddles.R

/*
    Error dialog shown when connecting to Google Play fails.
    - "Retry" reconnects the billing manager and waits for its result; the dialog stays open and shows a progress bar meanwhile.
    - When a retry succeeds, the activity is asked to launch the purchase of the target product and the dialog is dismissed.
    - As a DialogFragment, the target product id is kept across configuration changes.
 */
class ConnectToPlayDialog() : DialogFragment(), BillingUpdateListener {

    /**
     * Null when neither the saved state nor the arguments held an id; launchPurchase then receives
     * null.
     */
    private var targetProductId: String? = null
    companion object Factory {
        fun newInstance(targetProductId: String): ConnectToPlayDialog {
            val dialog = ConnectToPlayDialog()
            val args = Bundle()
            args.putString("targetProductId", targetProductId)
            dialog.arguments = args
            return dialog
        }
    }

    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, which: Int) {
            // no-op -- the positive button has to exist on the dialog, but its click is handled in the show listener
            // so that the dialog is not dismissed automatically (after clicking retry the progress bar is shown instead)
        }
    }

    /**
     * Each pause stops listening, so a connect result that arrives while paused is not delivered
     * here, and each resume resets to the idle state.
     */
    override fun onResume() {
        super.onResume()
        retry(false)
    }

    override fun onPause() {
        super.onPause()
        detachFromBilling()
    }

    private fun getBillingManager() = AdRemovalBilling.getInstance(activity)
    private fun detachFromBilling() {
        getBillingManager()?.let { manager ->
            if (manager.listeners.contains(this)) {
                manager.listeners.remove(this)
            }
        }
    }

    private fun logDialogResponse(response: String, didRetrySucceed: Boolean? = null) {
        val params = Bundle()
        params.putString("response", response) // "cancel" or "retry"
        didRetrySucceed?.let { params.putBoolean("did_retry_succeed", it) }
        (activity as? BaseBillingActivity)?.analytics?.let { (it as FirebaseLogger).logEvent("connect_to_play_dialog", params) }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("targetProductId", targetProductId)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Saved state wins over the arguments, so the id survives recreation even if the arguments
        // change.
        targetProductId = savedInstanceState?.getString("targetProductId", null) ?: arguments?.getString("targetProductId")

        val view = activity?.layoutInflater?.inflate(R.layout.dialog_connect_to_google_play, null)
        val builder = AlertDialog.Builder(context!!)
        builder.setTitle("Error")
        builder.setView(view)
        // Back and outside touches do not close the dialog; only Cancel or a successful retry
        // does.
        builder.setCancelable(false)
        builder.setNegativeButton("Cancel") { dialog, id ->
            logDialogResponse("cancel")
        }
        builder.setPositiveButton("Retry", NoOpClickListener)
        val alert = builder.create()

        alert.setOnShowListener { dialogInterface ->
            val positiveButton = getRetryButton(dialogInterface)

            // NOTE: the buttons only exist once the dialog is shown, so the click handler is attached here
            positiveButton?.setOnClickListener {
                logDialogResponse("retry")
                dialog?.findViewById<ProgressBar>(R.id.connectToPlayProgressBar)?.visibility = View.VISIBLE // show progress spinner
                getRetryButton(dialogInterface)?.isEnabled = false // disable retry button
                // The listener is added at most once, so repeated taps never deliver the same
                // result twice; the outcome arrives in onBillingResult.
                getBillingManager()?.let { manager ->
                    if (!manager.listeners.contains(this)) {
                        manager.listeners.add(this)
                    }
                    manager.connect() // retry the connect
                }
            }
        }
        return alert
    }

    /**
     * Detaching here and in onDestroyView keeps a closed dialog or a destroyed view from getting
     * billing callbacks.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        detachFromBilling()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        detachFromBilling()
    }

    private fun retry(didRetrySucceed: Boolean) {
        // Only a retry the user started is listening, so the reset on resume logs nothing.
        val retrying = getBillingManager()?.listeners?.contains(this) == true
        // Detaching first means a later result cannot re-enter this method.
        detachFromBilling() // ensure we stop listening
        dialog?.findViewById<ProgressBar>(R.id.connectToPlayProgressBar)?.visibility = View.GONE // hide progress bar
        getRetryButton(dialog)?.isEnabled = true // enable retry button

        if (retrying) logDialogResponse("retry", didRetrySucceed)
        // On failure the dialog stays open with the retry button enabled again.
        if (didRetrySucceed) {
            (activity as? BillingListener)?.launchPurchase(targetProductId)
            dismiss() // ensure the dialog GTFO (and only call if the retry succeeded)
        }
    }

    /**
     * Success needs both code OK and a ready client; a missing manager counts as failure.
     */
    override fun onBillingResult(billingResult: BillingResult) {
        retry(billingResult.responseCode == BillingResponseCode.OK && getBillingManager()?.billingClient?.isReady ?: false)
    }

    // Returns the positive (retry) button of the given dialog, or of this fragment's dialog if none is given.
    private fun getRetryButton(di: DialogInterface?) = ((di ?: dialog) as? AlertDialog)?.getButton(DialogInterface.BUTTON_POSITIVE)
}
