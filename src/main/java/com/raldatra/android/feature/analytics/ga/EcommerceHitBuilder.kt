/*
 * Builds a GA screen-view hit carrying custom dimensions and ecommerce products. Subclasses supply
 * params and productDimensions. build first writes params as hit-level custom dimensions. It then
 * stamps every productDimensions entry onto each added product before adding that product to the
 * hit.
 */
package com.raldatra.android.feature.analytics.ga

import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.HitBuilders

/**
 * Helper wrapper for the GA SDK to build a [HitBuilders.ScreenViewBuilder] with ecommerce products.
 */
abstract class EcommerceHitBuilder(hitBuildersWrapper: HitBuildersWrapper) : GaParamsEvent() {

    private val products = mutableListOf<Product>()

    private val hitBuilder: HitBuilders.ScreenViewBuilder = hitBuildersWrapper.createHitBuilder()

    abstract val productDimensions: Map<Int, String?>

    fun addProduct(product: Product) {
        products.add(product)
    }

    open fun build(): HitBuilders.ScreenViewBuilder {
        applyParams()
        applyProducts()
        return hitBuilder
    }

    fun applyParams() {
        for ((key, value) in params) {
            hitBuilder.setCustomDimension(key, value)
        }
    }

    fun applyProducts() {
        // Read the abstract property once, so a computed getter runs a single time for all
        // products.
        val productsDimension = productDimensions
        for (product in products) {
            for ((key, value) in productsDimension) {
                product.setCustomDimension(key, value)
            }
            hitBuilder.addProduct(product)
        }
    }
}
