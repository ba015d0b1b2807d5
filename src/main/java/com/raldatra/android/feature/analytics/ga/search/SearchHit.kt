/*
 * Builds a Google Analytics screen-view hit for a search result, deriving its custom dimensions,
 * metrics and one ecommerce product per grouped item from the OrderTrackingData passed in. Reading
 * params drives the work: addParams walks trackingData.items, creates and registers a Product for
 * each item through addProduct, and fills the hit-level dimension map. build then adds the custom
 * metrics to the builder that the parent class returns. The metrics and the coach dimension both
 * rely on countCoachSegments, while the train/coach mode relies on getSegmentsForTrips.
 */
package com.raldatra.android.feature.analytics.ga.search

import com.raldatra.android.analytics.EcommerceHits
import com.raldatra.android.analytics.OrderTrackingData
import com.raldatra.android.feature.analytics.ga.EcommerceHitBuilder
import com.raldatra.android.feature.analytics.ga.HitBuildersWrapper
import com.raldatra.android.feature.analytics.ga.journey.JourneyParamsFactory
import com.raldatra.android.http.model.Direction
import com.raldatra.android.http.model.FlexibilityLevel
import com.raldatra.android.http.model.TrainSegment
import com.raldatra.android.http.model.TransportType
import com.raldatra.android.model.GroupedFolder
import com.raldatra.android.util.DelimitedStringBuilder
import com.google.android.gms.analytics.ecommerce.Product
import com.google.android.gms.analytics.HitBuilders

class SearchHit(hitBuildersWrapper: HitBuildersWrapper, private val trackingId: String?, private val trackingData: OrderTrackingData, private val mapper: JourneyParamsFactory) :
    EcommerceHitBuilder(hitBuildersWrapper) {

    override fun build(): HitBuilders.ScreenViewBuilder {
        val hitBuilder = super.build()
        applyMetrics(hitBuilder)
        return hitBuilder
    }

    /**
     * Dimension 57 is the number of distinct carriers by originalId, so carriers with ids A, A and
     * B give "2".
     */
    override val productDimensions: Map<Int, String>
        get() {
            val params = mutableMapOf<Int, String>()
            params[57] = trackingData.order.carriers
                    .distinctBy { it.originalId }
                    .size
                    .toString()
            return params
        }

    /**
     * Each read builds a new map and calls addParams, which registers one product per item again
     * through addProduct. Dimension 10 is set only when trackingId is neither null nor empty.
     */
    override val params: Map<Int, String>
        get() {
            val params = mutableMapOf<Int, String>()

            if (!trackingId.isNullOrEmpty()) {
                params[10] = trackingId
            }

            addParams(params)
            return params
        }

    // region Do we need those?
    val metrics: Map<Int, Float>
        get() {
            // Metric 3 is the item count, and metrics 1 and 2 appear only when there are coach
            // segments. Two items with one and two coach segments give {3: 2, 1: 3, 2: 1}.
            val params = mutableMapOf<Int, Float>()
            params[3] = trackingData.items.size.toFloat()

            val coachCount = countCoachSegments()
            if (coachCount > 0) {
                params[1] = coachCount.toFloat()
                params[2] = 1f
            }
            return params
        }

    val flexLabel: String
        get() = DelimitedStringBuilder.of("|")
                .append("flex")
                .append("train only")
                .toString()

    val journeyType: String
        get() = if (trackingData.singleJourney) "single" else "return"

    fun countCoachSegments(): Int {
        // Counts the segments whose transportationMean is COACH across all items, so an empty item
        // list yields 0.
        return trackingData.items.sumBy {
            it.segments.count { segment -> segment.transportationMean == TransportType.COACH }
        }
    }

    val screenName: String get() = trackingData.tracking.path.toString()
    // endregion

    fun createProduct(groupedFolder: GroupedFolder, position: Int): Product = EcommerceHits.buildItemHit(trackingData, groupedFolder, position)

    val options: String
        get() = DelimitedStringBuilder.of("|")
                .append(FlexibilityLevel.toStoredValue(trackingData.flexibility))
                .append(if (trackingData.fastest) "fastest" else "")
                .append(if (trackingData.coaches) "coaches" else "")
                .toString()

    fun getTransportationMode(hasTrain: Boolean, hasCoach: Boolean): String {
        return EcommerceHits.getTransportLabel(hasTrain, hasCoach)
    }

    fun applyMetrics(hitBuilder: HitBuilders.ScreenViewBuilder) {
        for ((param, value) in metrics) {
            hitBuilder.setCustomMetric(param, value)
        }
    }

    /**
     * True only for a non-flexible search with neither fastest nor coaches set, and addParams
     * writes dimension 29 only in that case.
     */
    val isPlainBooking: Boolean get() = trackingData.flexibility == FlexibilityLevel.NON_FLEXIBLE && !trackingData.fastest && !trackingData.coaches

    fun getSegmentsForTrips(tripIds: List<String>?): List<TrainSegment> {
        if (tripIds.isNullOrEmpty()) {
            return emptyList()
        }
        // Only the first trip id is looked up. An id with no matching entry in allStations leaves
        // segmentIds empty, so the result is empty.
        val tripId = tripIds[0]

        val segmentIds = mutableListOf<String>()
        trackingData.order.allStations
                .firstOrNull { it.id == tripId }
                ?.let { segmentIds.addAll(it.segmentIds) }

        return trackingData.order.allJourneys
                .filter { segmentIds.contains(it.id) }
    }

    fun getCountriesKey(countries: Set<String>): String {
        val originId = trackingData.order.meta.departureStationId
        val destinationId = trackingData.order.meta.arrivalStationId

        val originAreaItem = trackingData.order.getFare(originId)
        val destinationAreaItem = trackingData.order.getFare(destinationId)

        // With fares for both meta stations, the key is "origin country:destination country".
        // Otherwise the countries collected by addParams are joined with the default ", "
        // separator in insertion order, for example "FR, IT".
        return if (originAreaItem != null && destinationAreaItem != null) {
            "${originAreaItem.country}:${destinationAreaItem.country}"
        } else countries.joinToString()
    }

    val routeKey get() = "${trackingData.order.meta.departureStationId}|${trackingData.order.meta.arrivalStationId}"

    fun addParams(params: MutableMap<Int, String>) {
        var hasTrain = false
        var hasCoach = false
        val directions = mutableSetOf<Direction>()
        val countries = mutableSetOf<String>()

        val coachCount = countCoachSegments()

        for ((index, group) in trackingData.items.withIndex()) {
            val trip = group.representativeTrip
            directions.add(trip.direction)

            val product = createProduct(group, index)
            val pp = mapper.createFromTracking(trip, trackingData).params

            // Each item's mapper params become the product's custom dimensions, and key 53 must be
            // present because the !! below throws a NullPointerException without it.
            pp.forEach { (param, name) -> product.setCustomDimension(param, name) }
            countries.add(pp[53]!!)

            addProduct(product)

            val segments = getSegmentsForTrips(trip.tripIds)
            // The flags accumulate across items, so a single item with a train segment is enough
            // to set hasTrain. They feed dimension 34, while coachCount is counted from
            // transportationMean instead.
            hasTrain = hasTrain ||
                    segments
                            .any { segment -> TrainSegment.TRAIN.test(segment) }
            hasCoach = hasCoach ||
                    segments
                            .any { segment -> TrainSegment.COACH.test(segment) }
        }

        params[11] = journeyType

        params[21] = trackingData.items.size.toString()
        params[23] = trackingData.order.meta.id
        params[24] = flexLabel

        params[34] = getTransportationMode(hasTrain, hasCoach)
        params[52] = getCountriesKey(countries)
        params[58] = routeKey

        // With no coach segment, dimension 25 is left out rather than set to "0".
        if (coachCount > 0) {
            params[25] = coachCount.toString()
        }

        if (isPlainBooking) {
            params[29] = options
        }
    }

    companion object

}
