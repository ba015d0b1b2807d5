/*
 * Sends migration banner analytics through GaTracker. It reads migration and SGP install state
 * from MigrationPreconditions at the moment each event is built.
 */
package com.raldatra.android.migration

import com.raldatra.android.analytics.ga.EventAction
import com.raldatra.android.analytics.ga.EventCategory
import com.raldatra.android.analytics.ga.EventLabel
import com.raldatra.android.analytics.ga.GaEvent
import com.raldatra.android.analytics.ga.GaTracker
import com.raldatra.android.analytics.ga.ParamValue
import com.raldatra.android.analytics.ga.StringParamValue

class MigrationBannerTracker(
    private val preconditions: MigrationPreconditions,
    private val helper: GaTracker
) {

    /**
     * Packs both flags into one label; a migrated user without the app gives "yesmiguser:nosgp".
     */
    private fun buildUserSgpStatus(): ParamValue {
        val status = StringBuilder()
            .append(if (preconditions.isMigrated()) "yes" else "no")
            .append("miguser")
            .append(":")
            .append(if (preconditions.isSgpAppInstalled()) "yes" else "no")
            .append("sgp")

        return StringParamValue(status.toString())
    }

    private fun buildEvent(
        category: EventCategory,
        action: EventAction,
        label: ParamValue
    ): GaEvent {
        // Dimensions and metrics are always empty, so only category, action and label carry data.
        return GaEvent(
            category = category,
            action = action,
            label = label,
            dimensions = HashMap(),
            metrics = HashMap()
        )
    }

    /**
     * The label follows install state at click time: OPEN_APP when installed, GO_TO_STORE
     * otherwise.
     */
    fun trackClickBanner() {
        val event: GaEvent = buildEvent(
            EventCategory.MIGRATION_BANNER_ACTION,
            EventAction.CLICKED,
            if (preconditions.isSgpAppInstalled()) EventLabel.OPEN_APP else EventLabel.GO_TO_STORE
        )

        helper.send(event)
    }

    fun trackDisplayBanner() {
        val event: GaEvent =
            buildEvent(EventCategory.MIGRATION_BANNER, EventAction.DISPLAYED, buildUserSgpStatus())

        helper.send(event)
    }
}
