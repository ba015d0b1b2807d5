/*
 * Blocks the prompt while any folder departs within the next 24 hours, using departure times in
 * milliseconds from the repository.
 */
package com.raldatra.android.feature.soft_prompt.criteria

import com.raldatra.android.feature.soft_prompt.SoftPromptRepository
import java.util.Date
import java.util.concurrent.TimeUnit

internal class UpcomingTripCriteria(private val repository: SoftPromptRepository) :
    SoftPromptCriteria {

    private fun hasUpcomingTrip(): Boolean {
        val departureDates = repository.loadDepartureDates()
        val nowMillis = Date().time
        val buttonVisibleMillis = TimeUnit.HOURS.toMillis(BUTTON_VISIBLE_HOURS)
        return departureDates.any { departureTimeMillis ->
            val timeDiffMillis = departureTimeMillis - nowMillis
            // The range excludes now and includes the 24 h mark: a departure 3 h ahead gives
            // 10,800,000 ms, inside 1..86,400,000, so the criterion fails, while a departure
            // already past does not count.
            timeDiffMillis in 1..buttonVisibleMillis
        }
    }

    override fun isSatisfied(): Boolean = !hasUpcomingTrip()

    companion object {

        private const val BUTTON_VISIBLE_HOURS = 24L

    }

}
