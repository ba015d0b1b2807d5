package com.raldatra.android.feature.analytics.ga

import com.google.android.gms.analytics.h

internal class HitBuildersWrapper {
    /**
     * Returns a new builder on every call.
     */
    fun createHitBuilder(): h = h()
}
