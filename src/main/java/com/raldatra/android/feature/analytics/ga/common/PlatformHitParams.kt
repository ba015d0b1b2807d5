/*
 * Adds platform params to a hit: key 20 is always "android", and key 17 carries the variants
 * string only when one was given.
 */
package com.raldatra.android.feature.analytics.ga.common

import com.raldatra.android.feature.analytics.ga.GaParamsEvent

class PlatformHitParams(private val leanPlumVariants: String?) : GaParamsEvent() {
    override val params: Map<Int, String>
        get() = mutableMapOf<Int, String>().apply {
            put(PLATFORM, PLATFORM_ANDROID)
            leanPlumVariants?.let { put(17, it) }
        }

    companion object {
        private const val PLATFORM = 20
        private const val PLATFORM_ANDROID = "android"
    }
}
