/*
 * Pairs a store product id with its product type.
 */
package app.billing

data class Product(val productId: String, val productType: ProductType)
