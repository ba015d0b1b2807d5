package com.raldatra.android

import com.raldatra.android.analytics.ga.EventAction
import com.raldatra.android.analytics.ga.EventCategory
import com.raldatra.android.analytics.ga.EventLabel
import com.raldatra.android.analytics.ga.GaEvent
import com.raldatra.android.analytics.ga.GaTracker
import com.raldatra.android.util.date.DateComponents
import java.util.concurrent.TimeUnit

class SearchResultsTracker(private val helper: GaTracker,
                           private val departureStationName: String,
                           private val arrivalStationName: String,
                           private val departureDate: DateComponents,
                           private val passengersNumber: Int,
                           private val locale: String,
                           private val currency: String) {

    /**
     * Counts the calendar days (UTC, as DateComponents holds them) from today to the departure:
     * departure on the 2nd of next month and today the 30th of a 31-day month give 3.
     */
    private val daysUntilDeparture: Int
        get() = (TimeUnit.MILLISECONDS.toDays(departureDate.toMillis()) - TimeUnit.MILLISECONDS.toDays(DateComponents.now().toMillis())).toInt()

    /**
     * Sends a search-results event carrying locale, currency, stations, passenger count and days
     * to departure.
     */
    fun trackResultsReturned(label: EventLabel) {
        // Keys are GA custom dimension indices
        val dimensions = hashMapOf<Int, String>().apply {
            put(2, locale)
            put(31, currency)
            put(41, departureStationName)
            put(45, arrivalStationName)
            put(46, passengersNumber.toString())
            put(44, daysUntilDeparture.toString())
        }
        // Metrics are sent as an empty map, so this event carries only dimensions.
        helper.send(GaEvent(EventCategory.SEARCH, EventAction.SEARCH_RESULTS_RETURNED, label, metrics = hashMapOf(), dimensions = dimensions))
    }

}
