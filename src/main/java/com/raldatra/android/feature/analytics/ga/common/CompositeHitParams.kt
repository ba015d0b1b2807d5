/*
 * Merges the params of several hit-param sources into one map, and when keys repeat, the later
 * source in the list wins.
 */
package com.raldatra.android.feature.analytics.ga.common

import com.raldatra.android.feature.analytics.ga.GaParamsEvent

class CompositeHitParams(private val parameterDecorators: List<GaParamsEvent>) : GaParamsEvent() {
    override val params: Map<Int, String>
        get() = parameterDecorators.fold(mutableMapOf<Int, String>()) { output, decorator -> output.apply { putAll(decorator.params) } }
}
