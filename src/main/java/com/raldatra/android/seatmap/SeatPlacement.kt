/*
 * A plain Placement built from five explicit position and size values.
 */
package com.raldatra.android.seatmap

class SeatPlacement(
    override val direction: Long,
    override val column: Long,
    override val row: Long,
    override val width: Long,
    override val height: Long
) : Placement
