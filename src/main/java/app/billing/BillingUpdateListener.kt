package app.billing

import com.android.billingclient.api.BillingResult

/**
 * Gets the result of each connection to the billing service from [BillingManager].
 */
interface BillingUpdateListener {
    fun onBillingResult(billingResult: BillingResult)
}
