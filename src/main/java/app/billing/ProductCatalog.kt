/*
 * Maps purchases to known catalog products by sku; a null list gives an empty list, and unmatched
 * or sku-less purchases are dropped.
 */
package app.billing

import com.android.billingclient.api.Purchase

class ProductCatalog(val products: List<Product>) {
    fun filterProducts(purchases: List<Purchase>?): List<Product> {
        if (purchases == null) {
            return emptyList()
        }
        return purchases.mapNotNull { it.sku }.mapNotNull { sku ->
            products.firstOrNull { it.productId == sku }
        }
    }
}
