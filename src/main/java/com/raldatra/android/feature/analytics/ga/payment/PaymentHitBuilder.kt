/*
 * Builds the purchase screen-view hit for a payment from three parts: hit params, one product per
 * folder with its journey params attached, and a purchase product action. Reading params runs
 * addTravelParams, which walks every folder of the payment response, adds a product for it and
 * collects values that span the whole trip. Those values are the transport mode, the trip type and
 * the joined destinations and regions.
 */
package com.raldatra.android.feature.analytics.ga.payment

import com.raldatra.android.analytics.EcommerceHits
import com.raldatra.android.feature.analytics.ga.EcommerceHitBuilder
import com.raldatra.android.feature.analytics.ga.HitBuildersWrapper
import com.raldatra.android.feature.analytics.ga.journey.JourneyParamsFactory
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain
import com.raldatra.android.http.model.Direction
import com.raldatra.android.http.model.Folder
import com.raldatra.android.http.model.TrainSegment
import com.raldatra.android.http.model.response.PaymentResponse
import com.google.android.gms.analytics.HitBuilders

internal class PaymentHitBuilder(
    hitBuildersWrapper: HitBuildersWrapper,
    private val trackingId: String?,
    private val currency: CurrencyDomain,
    private val locale: String,
    private val paymentTrackingProduct: PaymentProductParams,
    private val paymentResponse: PaymentResponse,
    private val mapper: JourneyParamsFactory,
) : EcommerceHitBuilder(hitBuildersWrapper) {
    override val params: Map<Int, String>
        get() = buildMap {
            // Key 10 is only sent when the tracking id is neither null nor empty.
            if (!trackingId.isNullOrEmpty()) put(10, trackingId)
            put(2, locale)
            putAll(paymentTrackingProduct.params)
            addTravelParams(this)
        }

    val hitType: String get() = "purchase"

    public override val productDimensions: Map<Int, String>
        get() = mutableMapOf<Int, String>().apply {
            // Counts passengers with a distinct originalId, so three passengers with ids x, x and
            // y give "2".
            val passengerTypes = paymentResponse.getPassengers()
                .distinctBy { it.originalId }
                .size
            put(57, passengerTypes.toString())
        }

    /**
     * Takes the parent's builder and attaches the purchase transaction built from the payment
     * details.
     */
    override fun build(): HitBuilders.ScreenViewBuilder =
        super.build().apply {
            setProductAction(
                paymentTrackingProduct.buildTransaction()
            )
        }

    fun buildProduct(folder: Folder) = EcommerceHits.buildSegmentHit(folder, paymentResponse, currency)

    fun addTravelParams(output: MutableMap<Int, String>) {
        var hasTrain = false
        var hasCoach = false
        val trips = mutableSetOf<Direction>()
        val regions = mutableSetOf<String>()
        val destinations = mutableSetOf<String>()
        paymentResponse.getFolders().forEach { folder ->
            trips += folder.direction
            val legacy = buildProduct(folder)
            // Journey params are also attached to the product as custom dimensions
            val extra = mapper.createFromPayment(folder, paymentResponse).params
            extra.forEach { (key, value) ->
                legacy.setCustomDimension(key, value)
            }
            // JourneyHitParams always puts keys 59 and 53, so these lookups find a value. The sets
            // drop repeats across folders and keep first-seen order.
            regions += extra[59]!!
            destinations += extra[53]!!
            addProduct(legacy)
            val segments = getTripSegments(folder)
            // The flags build up over the folders: once any folder has a train or coach segment,
            // that flag stays true.
            hasTrain = hasTrain || segments.any { segment -> TrainSegment.TRAIN.test(segment) }
            hasCoach = hasCoach || segments.any { segment -> TrainSegment.COACH.test(segment) }
        }
        output[34] = getTransportationMode(hasTrain, hasCoach)
        output[11] = getTripType(trips)
        output[52] = destinations.joinToString(",")
        output[58] = regions.joinToString(",")
    }

    fun getTransportationMode(hasTrain: Boolean, hasCoach: Boolean) = EcommerceHits.getTransportLabel(hasTrain, hasCoach)

    /**
     * Exactly one distinct direction across all folders gives "single", and any other count,
     * including zero folders, gives "return".
     */
    fun getTripType(trips: Set<Direction>) = if (trips.size == 1) "single" else "return"

    fun getTripSegments(folder: Folder): List<TrainSegment> = EcommerceHits.getSegmentTickets(folder.tripIds, paymentResponse)

    companion object
}
