/*
 * Sends one MIGRATION_BUTTON_CLICKED analytics event through the given GaTracker on each call.
 */
package com.raldatra.android.feature.sgp_hard_push

import com.raldatra.android.analytics.ga.EventCategory
import com.raldatra.android.analytics.ga.GaEvent
import com.raldatra.android.analytics.ga.GaTracker

class SgpAnalyticsTracker(private val analyticsHelper: GaTracker) {
    fun trackMigrationButtonClick() {
        analyticsHelper.send(GaEvent(EventCategory.MIGRATION_BUTTON_CLICKED))
    }
}
