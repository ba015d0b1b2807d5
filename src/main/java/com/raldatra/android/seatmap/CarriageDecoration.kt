/*
 * Tags a placement with an element kind and passes every position property through to it.
 */
package com.raldatra.android.seatmap

data class CarriageDecoration(
    val type: ElementKind,
    private val placement: Placement
): Placement by placement
