/*
 * Builds JourneyHitParams for one folder, either from order tracking data or from a payment
 * response. Both paths look up the folder's departure and arrival ids with findById, which throws
 * when an id is missing. Both then use filterSegments to keep the segments that belong to the
 * folder's first trip id.
 */
package com.raldatra.android.feature.analytics.ga.journey

import com.raldatra.android.analytics.OrderTrackingData
import com.raldatra.android.http.model.BaseModel
import com.raldatra.android.http.model.Folder
import com.raldatra.android.http.model.Trip
import com.raldatra.android.http.model.TrainSegment
import com.raldatra.android.http.model.response.PaymentResponse

class JourneyParamsFactory{
    fun createFromTracking(folder: Folder, trackingData: OrderTrackingData): JourneyHitParams {
        val origin = findById(trackingData.order.getAllFares(), folder.departureStationId)
        val destination = findById(trackingData.order.getAllFares(), folder.arrivalStationId)
        val journeySegments = filterSegments(
            folder.tripIds,
            trackingData.order.getAllStations(),
            trackingData.order.getAllJourneys(),
        )
        return JourneyHitParams(folder, origin, destination, journeySegments)
    }

    /**
     * Returns the first model whose id matches. A missing id throws NullPointerException with the
     * id in its message, so the result is never null.
     */
    fun <T : BaseModel> findById(models: List<T>, modelId: String): T = models.firstOrNull { model ->
        model.id == modelId
    } ?: throw NullPointerException("ID $modelId not found")

    fun filterSegments(tripIds: List<String>?, trips: List<Trip>, segments: List<TrainSegment>): List<TrainSegment> {
        // A null or empty trip id list gives no segments, and only the first trip id is ever
        // considered.
        tripIds ?: return emptyList()
        if (tripIds.isNotEmpty()) {
            val tripId = tripIds[0]
            val ids = mutableListOf<String>()
            trips.asSequence().filter { trip ->
                trip.id == tripId
            }.firstOrNull()?.let { trip ->
                ids += trip.segmentIds
            }
            // The result keeps the order of the segments list, not the order of the trip's
            // segmentIds. If no trip matched, ids is empty and so is the result.
            return segments.asSequence().filter { segment ->
                segment.id in ids
            }.toList()
        }
        return emptyList()
    }

    fun createFromPayment(folder: Folder, paymentResponse: PaymentResponse): JourneyHitParams {
        val origin = findById(paymentResponse.stations, folder.departureStationId)
        val destination = findById(paymentResponse.stations, folder.arrivalStationId)
        val segments = filterSegments(
            folder.tripIds,
            paymentResponse.trips,
            paymentResponse.segments,
        )
        return JourneyHitParams(folder, origin, destination, segments)
    }
}
