/*
 * Wraps a product type string; as a data class, equal strings give equal types.
 */
package app.billing

data class ProductType(val value: String) {
    companion object {
        val ONE_TIME = ProductType("ONE_TIME")
        val SUBSCRIPTION = ProductType("SUBSCRIPTION")
    }
}
