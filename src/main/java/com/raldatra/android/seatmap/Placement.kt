/*
 * Sealed contract for an element's grid row and column, direction, width and height.
 */
package com.raldatra.android.seatmap

sealed interface Placement {
    val width: Long
    val direction: Long
    val row: Long
    val column: Long
    val height: Long
}
