/*
 * Screen states; cursor sits outside Showing's constructor, so equality and copy ignore it.
 */
package com.raldatra.android.seatmap

sealed class SeatmapUiState {
    var cursor: Int = 0

    object Idle : SeatmapUiState()
    data class Showing(
        val deckSelection: List<DeckOptionItem>,
        val carriages: List<Carriage>,
        val passengerIds: List<String>
    ) : SeatmapUiState()
}
