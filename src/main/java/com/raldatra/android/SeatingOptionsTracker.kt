/*
 * Sends a single Google Analytics event in the seating options category whenever a seat map option
 * is reported as viewed.
 */
package com.raldatra.android

import com.raldatra.android.analytics.ga.EventAction
import com.raldatra.android.analytics.ga.EventCategory
import com.raldatra.android.analytics.ga.EventLabel
import com.raldatra.android.analytics.ga.GaEvent
import com.raldatra.android.analytics.ga.GaTracker

class SeatingOptionsTracker(private val helper: GaTracker) {

    fun trackSeatmapOptionViewed() {
        val label = EventLabel.SEATMAP_OPTION_VIEWED
        // Metrics and dimensions stay empty through GaEvent's defaults.
        helper.send(GaEvent(EventCategory.SEATING_OPTIONS, EventAction.SEATMAP_OPTION_VIEWED, label))
    }

}
