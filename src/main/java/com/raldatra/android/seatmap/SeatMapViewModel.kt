/*
 * Turns a SeatMapResponse into a Showing state of carriages, decks and placements, and tracks the
 * seats passengers pick. load converts the response, publishes it through state and sets
 * optionIndex. selectSeat does nothing until load has run. It toggles a seat and keeps no more
 * picks than passengers by evicting the oldest. It then attaches the price option of the passenger
 * it assigns. The selection list and each seat's isSelected flag change together, and the state's
 * cursor counts every toggle.
 */
package com.raldatra.android.seatmap

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow

class SeatMapViewModel : ViewModel() {
    private val _state = MutableStateFlow<SeatmapUiState>(SeatmapUiState.Idle)
    val state = _state.asStateFlow()

    /**
     * Holds a deck order value, not a position in deckSelection; selectOption overwrites it
     * without checking.
     */
    var optionIndex by mutableStateOf(0L)
        private set
    /**
     * Kept oldest pick first, so eviction takes from the front; selectedSeats is this same list,
     * not a copy.
     */
    private val _selectedSeats = mutableStateListOf<SelectableSeat>()
    val selectedSeats: List<SelectableSeat> = _selectedSeats

    /**
     * Both double-table layouts draw as a plain Table, and an empty area as an EmptySpace outline;
     * every other unmatched wire type falls to Unknown.
     */
    private fun ElementTypeDto.toElementKind(): ElementKind = when (this) {
        ElementTypeDto.Table,
        ElementTypeDto.DoubleTableHorizontal,
        ElementTypeDto.DoubleTableVertical -> ElementKind.Table

        ElementTypeDto.Toilet -> ElementKind.Toilet
        ElementTypeDto.AccessibleToilet -> ElementKind.AccessibleToilet
        ElementTypeDto.WorkingArea -> ElementKind.WorkingArea
        ElementTypeDto.WheelchairSpace -> ElementKind.WheelchairSpace
        ElementTypeDto.LuggageCompartment -> ElementKind.LuggageCompartment
        ElementTypeDto.Bike -> ElementKind.Bike
        ElementTypeDto.Bar -> ElementKind.Bar
        ElementTypeDto.Restaurant -> ElementKind.Restaurant
        ElementTypeDto.Stairs -> ElementKind.Stairs
        ElementTypeDto.Upstairs -> ElementKind.Upstairs
        ElementTypeDto.Downstairs -> ElementKind.Downstairs
        ElementTypeDto.BabyChangingRoom -> ElementKind.BabyChangingRoom
        ElementTypeDto.PramSpace -> ElementKind.PramSpace
        ElementTypeDto.EmptyArea -> ElementKind.EmptySpace
        else -> ElementKind.Unknown
    }

    /**
     * Available seats become SelectableSeat, priced by the options whose id is in the seat's
     * priceIDS. The rest keep only their placement.
     */
    private fun buildDeck(carNumber: String, deck: Deck, priceList: List<Price>): CarriageDeck {
        val seats = deck.seats.map { seat ->
            val placement = SeatPlacement(
                direction = seat.direction,
                column = seat.column,
                row = seat.row,
                width = seat.width,
                height = seat.height
            )

            if (seat.available) {
                SelectableSeat(
                    seatNumber = seat.seatNumber,
                    carNumber = carNumber,
                    placement = placement,
                    prices = priceList.filter { seat.priceIDS.contains(it.id) }.map { it.toPriceOption() }
                )
            } else {
                UnavailableCarriageSeat(
                    placement = placement
                )
            }
        }

        val decorations = deck.decorations.map { decoration ->
            val placement = SeatPlacement(
                direction = decoration.direction,
                column = decoration.column,
                row = decoration.row,
                width = decoration.width,
                height = decoration.height
            )

            CarriageDecoration(
                type = decoration.type.toElementKind(),
                placement = placement
            )
        }

        // Seats come before decorations in placements, and prices holds every option passed in,
        // already cut to this deck's ids.
        return CarriageDeck(
            deckIndex = deck.order,
            rows = deck.rows,
            columns = deck.columns,
            placements = listOf(seats, decorations).flatten(),
            prices = priceList.map { it.toPriceOption() }
        )
    }

    /**
     * For example, a deck whose seats name ids a and b, with traveller prices a, b and c, receives
     * only a and b.
     */
    private fun buildCarriages(carriageGroups: List<CarriageGroup>, pricesForTraveller: List<Price>): List<Carriage> {
        return carriageGroups.flatMap { carriageGroup ->
            carriageGroup.cars.map { car ->
                val decks = car.decks.map { deck ->
                    val priceIds = deck.seats.flatMap { it.priceIDS }.distinct()
                    val priceSubset = pricesForTraveller.filter { priceIds.contains(it.id) }

                    // A car without a carNumber labels its seats with its carName.
                    buildDeck(
                        carNumber = car.carNumber ?: car.carName,
                        deck = deck,
                        priceList = priceSubset
                    )
                }.toList()

                Carriage(
                    carName = car.carName,
                    decks = decks,
                )
            }
        }
    }

    /**
     * Sorts ascending: orders 2, 1 give items 1 then 2.
     */
    private fun buildDeckLevels(levels: List<Long>) = levels.sorted().map { level -> DeckOptionItem(index = level) }

    /**
     * Deck orders are deduplicated across all cars, so two cars with decks 1 and 2 give two
     * options; passengerIds are the distinct passengers named by any price.
     */
    private fun SeatMapResponse.toUiState(): SeatmapUiState {
        return SeatmapUiState.Showing(
            deckSelection = buildDeckLevels(carriageGroups.flatMap { it.cars }.flatMap { it.decks }.map { it.order }.distinct()),
            carriages = buildCarriages(carriageGroups, priceList),
            passengerIds = priceList.flatMap { it.passengerIDS }.distinct()
        )
    }

    fun selectSeat(seat: SelectableSeat) {
        val state = _state.value
        if (state is SeatmapUiState.Showing) {
            // Deselecting leaves the seat's selectedPrice as it was.
            if (seat.isSelected) {
                seat.isSelected = false
                _selectedSeats.remove(seat)
            } else {
                // Two passengers holding A and B who pick C end with B and C.
                if (selectedSeats.size == state.passengerIds.size) {
                    _selectedSeats.removeFirst().isSelected = false
                }
                seat.isSelected = true

                // The first passenger without a seat is assigned; if none is found, passengers are
                // assigned round robin: with two passengers, cursor 0, 1, 2 gives the first,
                // second, then first again.
                val assignedPassengerId = state.passengerIds.firstOrNull { id ->
                    _selectedSeats.none { it.selectedPrice?.passengerIDS?.contains(id) == true }
                } ?: state.passengerIds[state.cursor % state.passengerIds.size]
                // The seat must offer a price for the assigned passenger, since first throws when
                // none matches.
                seat.selectedPrice = seat.prices.first {
                    it.passengerIDS.contains(assignedPassengerId)
                }
                _selectedSeats.add(seat)
            }
            // Counts deselections too; cursor lives on the state object, so changing it emits
            // nothing through state.
            state.cursor++
        }
    }

    fun selectOption(optionIndex: Long) {
        this.optionIndex = optionIndex
    }

    /**
     * selectedSeats is not cleared, so picks from an earlier response stay in the list.
     */
    fun load(response: SeatMapResponse) {
        _state.value = response.toUiState()
        // FIXME: Handle this nicelyish
        val state = _state.value

        // Starts on the lowest deck order, since buildDeckLevels sorts ascending.
        optionIndex = (state as SeatmapUiState.Showing).deckSelection.first().index
    }
}
