/*
 * The four phases of a seat map load, each a single object.
 */
package com.raldatra.android.seatmap

sealed class SeatMapState {
    object Initial: SeatMapState()
    object Loading: SeatMapState()
    object Failed: SeatMapState()
    object Loaded: SeatMapState()
}
