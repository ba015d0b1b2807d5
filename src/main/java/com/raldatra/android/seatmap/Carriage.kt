/*
 * A named carriage together with the list of its decks.
 */
package com.raldatra.android.seatmap

data class Carriage(
    val carName: String,
    val decks: List<CarriageDeck>,
)
