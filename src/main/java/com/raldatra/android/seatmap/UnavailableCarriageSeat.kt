/*
 * A seat that cannot be picked, exposing only its delegated Placement.
 */
package com.raldatra.android.seatmap

data class UnavailableCarriageSeat(
    private val placement: Placement
) : Placement by placement
