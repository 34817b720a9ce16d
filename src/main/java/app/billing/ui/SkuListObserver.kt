package app.billing.ui

import androidx.lifecycle.Observer
import app.billing.AdRemovalBilling

class SkuListObserver<T : Any?>(private val activity: BaseBillingActivity) : Observer<T> {

    override fun onChanged(skuList: T) {
        // Ads count as removed while the ad removal product is in the list.
        activity.setAdsRemoved((skuList as List<*>).contains(AdRemovalBilling.adRemovalProduct))
    }
}
