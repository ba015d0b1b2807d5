package com.raldatra.android.seatmap

/**
 * One entry of the deck selector: the deck order (level) it shows.
 */
data class DeckOptionItem(val index: Long)
