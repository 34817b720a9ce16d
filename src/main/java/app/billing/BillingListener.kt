package app.billing

/**
 * An activity that can launch the purchase flow of a product.
 */
interface BillingListener {
    /**
     * Launches the purchase of the given sku; null stands for the ad removal product.
     */
    fun launchPurchase(sku: String?)
}
