/*
 * Fixes ParamsSource to integer dimension indices mapped to string values.
 */
package com.raldatra.android.feature.analytics.ga

import com.raldatra.android.feature.analytics.ParamsSource

abstract class GaParamsEvent : ParamsSource<Int, String>
