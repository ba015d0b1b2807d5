/*
 * Returns a new GA ScreenViewBuilder on each call.
 */
package com.raldatra.android.feature.analytics.ga

import com.google.android.gms.analytics.HitBuilders

class HitBuildersWrapper {
    fun createHitBuilder(): HitBuilders.ScreenViewBuilder = HitBuilders.ScreenViewBuilder()
}
