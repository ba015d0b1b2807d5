/*
 * Ignores seat clicks: a shared, stateless handler whose invoke discards the given seat.
 */
package com.raldatra.android.seatmap

object EmptySeatClickHandler : (SelectableSeat) -> Unit {
    override operator fun invoke(seat: SelectableSeat) = Unit
}
