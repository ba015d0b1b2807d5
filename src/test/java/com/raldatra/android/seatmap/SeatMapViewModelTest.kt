/*
 * Loads a one-car, one-deck SeatMapResponse into SeatMapViewModel and checks both the built UI
 * state and how selection hands seats to passengers in turn. The deck has three free seats, one
 * unavailable seat and a toilet; the two prices, 500 and 700 cents, land on the first and second
 * passenger's seats. A second test round-trips the response through a Parcel.
 */
package com.raldatra.android.seatmap

import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SeatMapViewModelTest {

    private fun seat(col: Long, number: String, available: Boolean = true) =
        Seat(0, col, 0, 1, 1, available, number, listOf("a", "b"))

    private fun response(): SeatMapResponse {
        val deck = Deck(1, 0, "low", 2, 4, listOf(seat(0, "11"), seat(1, "12"), seat(2, "13"), seat(3, "14", false)),
            listOf(Decoration(ElementTypeDto.Toilet, 0, 0, 1, 1, 1)), 3)
        return SeatMapResponse(
            carriageGroups = listOf(CarriageGroup(listOf(Car("Car 5", "5", listOf(deck), 1, 3)))),
            priceList = listOf(Price("a", 500, "EUR", null, listOf("p1")), Price("b", 700, "EUR", "window", listOf("p2"))),
            trainName = "TGV", trainNumber = "6201", segmentDigest = "d1", totalPassengers = 2, totalCars = 1, transportType = "train",
        )
    }

    @Test
    fun seatsGoToPassengersInTurnAndTheOldestIsDroppedWhenAllHaveOne() {
        val vm = SeatMapViewModel()
        vm.load(response())
        val state = vm.state.value as SeatmapUiState.Showing
        assertEquals(listOf(DeckOptionItem(1)), state.deckSelection)
        assertEquals(1L, vm.optionIndex)
        val placements = state.carriages.single().decks.single().placements
        val seats = placements.filterIsInstance<SelectableSeat>()
        assertEquals(listOf("11", "12", "13"), seats.map { it.seatNumber })
        // The seat built with available = false becomes an UnavailableCarriageSeat and is left out
        // of the selectable ones.
        assertEquals(1, placements.filterIsInstance<UnavailableCarriageSeat>().size)
        assertEquals(ElementKind.Toilet, placements.filterIsInstance<CarriageDecoration>().single().type)

        vm.selectSeat(seats[0])
        vm.selectSeat(seats[1])
        assertEquals(500L, seats[0].selectedPrice.cents)
        assertEquals(700L, seats[1].selectedPrice.cents)
        // With two passengers and two seats taken, a third pick drops the oldest, seats[0], and
        // keeps seats[1] and seats[2] in that order.
        vm.selectSeat(seats[2])
        assertFalse(seats[0].isSelected)
        assertEquals(listOf(seats[1], seats[2]), vm.selectedSeats)
        vm.selectSeat(seats[1])
        assertFalse(seats[1].isSelected)
        assertTrue(seats[2].isSelected)
        // The seat given up was the second passenger's: the next seat is theirs.
        vm.selectSeat(seats[0])
        assertEquals(700L, seats[0].selectedPrice.cents)
    }

    @Test
    fun responseSurvivesAParcel() {
        val parcel = Parcel.obtain()
        response().writeToParcel(parcel, 0)
        // Reading must start from position 0 again after writing, or createFromParcel would read
        // past the data.
        parcel.setDataPosition(0)
        assertEquals(response(), SeatMapResponse.CREATOR.createFromParcel(parcel))
    }
}
