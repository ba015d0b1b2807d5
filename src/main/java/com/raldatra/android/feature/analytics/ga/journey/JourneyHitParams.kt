/*
 * Builds per-journey params from a folder, its two end stations and its segments, and computes the
 * values afresh on each read of params.
 */
package com.raldatra.android.feature.analytics.ga.journey

import com.raldatra.android.feature.analytics.product.ProductHit
import com.raldatra.android.http.model.Folder
import com.raldatra.android.http.model.Station
import com.raldatra.android.http.model.TrainSegment
import com.raldatra.android.text.format.DurationFormatter
import com.raldatra.android.util.date.DateComponents

class JourneyHitParams(
    private val folder: Folder,
    private val origin: Station,
    private val destination: Station,
    private val segments: List<TrainSegment>,
) : ProductHit() {
    public override val params: Map<Int, String>
        get() = mutableMapOf<Int, String>().apply {
            put(18, getDuration())
            // Key 53 gets the two countries joined by a colon, and key 59 gets the two slugs
            // joined by a pipe.
            val trip = "${origin.country}:${destination.country}"
            val region = "${origin.slug}|${destination.slug}"
            put(53, trip)
            put(59, region)
            put(49, getSegmentTypes())
            // Key 50 is left out when the folder has no system.
            folder.system?.let { put(50, it.name) }
        }

    /**
     * Gives the distinct carrier names in segment order and skips segments without a carrier, so
     * carriers [A, null, A, B] give "A,B" and no segments give an empty string.
     */
    fun getSegmentTypes(): String {
        return segments.mapNotNull { segment ->
            segment.carrier?.name
        }.distinct().joinToString(",")
    }

    // Time left before departure, never negative
    fun getDuration(): String {
        val departureTime = DateComponents.fromMillis(folder.departureDate.millis).toMillis()
        val duration = DateComponents.now().toMillis()
        // A departure one hour in the past gives -3600000 ms, which is clamped to 0 before
        // formatting.
        val difference = (departureTime - duration).coerceAtLeast(0)
        return DurationFormatter.formatDayTime(difference)
    }
}
