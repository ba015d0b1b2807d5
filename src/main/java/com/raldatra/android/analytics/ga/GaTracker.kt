/*
 * Forwards each event to the GoogleAnalyticsTracker instance that getInstance returns for the
 * stored context.
 */
package com.raldatra.android.analytics.ga

import android.content.Context

class GaTracker(private val context : Context) {
    fun send(event: GaEvent) {
        GoogleAnalyticsTracker.getInstance(context).trackOrderSummary(event)
    }
}
