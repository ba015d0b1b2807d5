/*
 * Builds and sends analytics events for the soft prompt dialog being displayed, clicked or closed.
 * Each public method passes its own metric index to buildEvent. buildEvent sets that metric to 1,
 * adds a fixed dimension, and sets the label and a second dimension according to whether the SGP
 * app is installed.
 */
package com.raldatra.android.feature.soft_prompt.analytics

import com.raldatra.android.analytics.ga.EventAction
import com.raldatra.android.analytics.ga.EventCategory
import com.raldatra.android.analytics.ga.EventLabel
import com.raldatra.android.analytics.ga.GaEvent
import com.raldatra.android.analytics.ga.GaTracker

class SoftPromptAnalytics(private val helper: GaTracker) {

    private fun buildEvent(
        action: EventAction,
        metric: Int,
        sgpInstalled: Boolean
    ): GaEvent {
        val metrics = mutableMapOf(metric to 1)
        val dimensions = mutableMapOf(43 to "es")
        // Example: trackClicked(true) sends metrics {7:1, 8:1}, dimensions {43:"es", 42:"Y"} and
        // the installed label; trackClicked(false) sends metrics {7:1} with dimension 42 set to
        // "N".
        if (sgpInstalled) {
            metrics[8] = 1
            dimensions[42] = "Y"
        } else {
            dimensions[42] = "N"
        }
        return GaEvent(
            EventCategory.MIGRATION_MODAL,
            action = action,
            label = if (sgpInstalled) EventLabel.SOFT_PUSH_SGP_INSTALLED else EventLabel.SOFT_PUSH_NO_SGP,
            metrics = metrics,
            dimensions = dimensions
        )
    }

    fun trackDisplayed(sgpInstalled: Boolean) =
        buildEvent(
            EventAction.DISPLAYED,
            6,
            sgpInstalled
        ).let { helper.send(it) }

    fun trackClicked(sgpInstalled: Boolean) =
        buildEvent(
            EventAction.CLICKED,
            7,
            sgpInstalled
        ).let { helper.send(it) }

    fun trackClosed(sgpInstalled: Boolean) =
        buildEvent(
            EventAction.CLOSED,
            9,
            sgpInstalled
        ).let { helper.send(it) }

}
