/*
 * Wraps a placement with car and seat numbers, prices and a selection flag. The flag is backed by
 * Compose state, so composables that read isSelected recompose when it changes.
 */
package com.raldatra.android.seatmap

import androidx.compose.runtime.mutableStateOf

class SelectableSeat(
    val carNumber: String,
    val seatNumber: String,
    initialSelectedValue: Boolean = false,
    private val placement: Placement,
    val prices: List<PriceOption>
) : Placement by placement {

    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var selectedPrice : PriceOption

    private val selected = mutableStateOf(initialSelectedValue)
    var isSelected: Boolean
        get() {
            return selected.value
        }

        set(value) {
            selected.value = value
        }
}
