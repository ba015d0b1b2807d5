/*
 * Holds one analytics event: category, optional action and label, and integer-keyed metrics and
 * dimensions.
 */
package com.raldatra.android.analytics.ga

class GaEvent(val category : EventCategory,
              val action: EventAction? = null,
              val label: ParamValue? = null,
              val metrics : Map<Int, Int> = emptyMap(),
              val dimensions : Map<Int, String?> = emptyMap())
