/*
 * Declares an abstract base that adds nothing to GaParamsEvent.
 */
package com.raldatra.android.feature.analytics.product

import com.raldatra.android.feature.analytics.ga.GaParamsEvent

abstract class ProductHit : GaParamsEvent()
