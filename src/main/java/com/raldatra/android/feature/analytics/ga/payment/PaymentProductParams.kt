/*
 * Supplies the payment id as param 54 and builds the purchase product action for that payment.
 */
package com.raldatra.android.feature.analytics.ga.payment

import com.raldatra.android.feature.analytics.product.ProductHit
import com.raldatra.android.http.model.response.PaymentResponse
import com.google.android.gms.analytics.ecommerce.ProductAction
import java.util.Locale

class PaymentProductParams(private val payment: PaymentResponse.PaymentDetails) : ProductHit() {
    override val params get() = buildMap {
        put(54, payment.id)
    }

    /**
     * Revenue is cents divided by 100, so 1999 becomes 19.99. Affiliation is the default locale's
     * country at call time.
     */
    fun buildTransaction(): ProductAction = ProductAction("purchase")
        .setTransactionId(payment.id)
        .setTransactionRevenue(payment.cents.toDouble() / 100)
        .setTransactionAffiliation(Locale.getDefault().country)
}
