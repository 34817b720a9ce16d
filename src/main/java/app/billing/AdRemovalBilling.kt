package app.billing

import android.app.Activity
import android.app.Application

/**
 * Billing manager for the ad removal product only.
 */
class AdRemovalBilling(application: Application) : BillingManager(application, adRemovalProductList) {

    companion object {

        // The ad removal product
        val adRemovalProduct: Product = Product("ad_removal", ProductType.ONE_TIME)

        private val adRemovalProductList = ProductCatalog(listOf(adRemovalProduct))

        @Volatile
        private var instance: AdRemovalBilling? = null

        /**
         * Returns the existing instance, or null when there is none or no activity is given.
         */
        @JvmStatic
        fun getInstance(activity: Activity?): AdRemovalBilling? {
            return if (activity != null) {
                instance
            } else null
        }

        /**
         * Makes the instance at application start, so billing connects before any screen needs it.
         */
        @JvmStatic
        fun initialize(application: Application) {
            getInstance(application)
        }

        @JvmStatic
        fun getInstance(application: Application) =
            instance ?: synchronized(this) {
                instance ?: AdRemovalBilling(application).also { instance = it }
            }
    }
}
