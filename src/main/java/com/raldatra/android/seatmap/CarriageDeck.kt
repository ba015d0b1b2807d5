/*
 * One carriage deck: its index, grid size, placed elements and price options.
 */
package com.raldatra.android.seatmap

data class CarriageDeck(
    val deckIndex: Long,
    val rows: Long,
    val columns: Long,
    val placements: List<Placement>,
    val prices: List<PriceOption>,
)
