/*
 * Reads a SeatMapResponse from the launching intent, hands it to SeatMapViewModel and draws the
 * seat map with Compose once the view model's state is Showing. The user can switch deck options,
 * jump between carriages through sticky headers and tap seats, with each tap forwarded to the view
 * model. Confirming turns the view model's selected seats into parcelable SelectedSeat records and
 * returns them with RESULT_OK. The currency store must be assigned in onCreate before setContent,
 * because ShowingContent reads its baseCurrency while composing.
 */
package com.raldatra.android.seatmap

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.raldatra.android.R
import com.raldatra.android.feature.multi_currency.CurrencyFactory
import com.raldatra.android.feature.multi_currency.api.interactor.CurrencyStore
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class SeatmapActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent runs; any read before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var defaultCurrencyPersistenceInteractor: CurrencyStore

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultCurrencyPersistenceInteractor = CurrencyFactory.createCurrencyListInteractor(baseContext)
        // The launcher must put a SeatMapResponse under KEY_RESPONSE. If the extras or that key
        // are missing, the !! throws and onCreate fails.
        val response = intent.extras?.getParcelable<SeatMapResponse>(KEY_RESPONSE)!!
        setContent {
            Content(
                response = response,
            )
        }
    }

    /**
     * The default viewModel() is scoped to this activity, so every recomposition gets the same
     * SeatMapViewModel instance. load is called on every composition of Content, not only once.
     * Any state other than Showing draws nothing.
     */
    @Composable
    fun Content(
        response: SeatMapResponse,
        viewModel: SeatMapViewModel = viewModel(),
    ) {
        viewModel.load(response)
        val uiState by viewModel.state.collectAsState()
        if (uiState is SeatmapUiState.Showing) {
            // A cast is written out because a delegated local such as uiState cannot be smart-cast
            // after the is check.
            ShowingContent(uiState as SeatmapUiState.Showing, viewModel)
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    private fun ShowingContent(
        uiState: SeatmapUiState.Showing,
        viewModel: SeatMapViewModel,
    ) {
        Column(
            modifier =
                Modifier
                    .background(Color.White),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .background(Color.White),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // indication = null turns off the press ripple. finish() is called without
                // setResult, so the caller gets the default RESULT_CANCELED and no seats.
                Surface(
                    modifier =
                        Modifier.clickable(
                            interactionSource = MutableInteractionSource(),
                            indication = null,
                            onClick = { finish() },
                        ),
                ) {
                    Icon(
                        imageVector = Icons.Rounded.Close,
                        contentDescription = null,
                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                Text(
                    text = LocalContext.current.getString(R.string.ui_seatmap_title),
                    modifier = Modifier.padding(start = 16.dp, top = 14.dp, end = 12.dp, bottom = 14.dp),
                    color = Color.Black,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
            // The selector appears only when there are at least two deck options. With a single
            // option, the current viewModel.optionIndex is used as it stands.
            if (uiState.deckSelection.size > 1) {
                DeckSelector(
                    seats = uiState.deckSelection,
                    selectedIndex = viewModel.optionIndex,
                    onSelected = { viewModel.selectOption(it) },
                )
            }
            // Carriages with no deck whose deckIndex equals the selected option are dropped. The
            // list indices used below therefore count only the carriages shown for the current
            // deck, not all carriages.
            val carWithDeck =
                uiState.carriages.mapNotNull { c ->
                    c.decks.find { d -> d.deckIndex == viewModel.optionIndex }?.let { c.carName to it }
                }
            // The list state is remembered across recompositions and is shared with each header's
            // click lambda, so those lambdas can scroll this same list.
            val lazyListState = rememberLazyListState()
            LazyColumn(
                modifier = Modifier.fillMaxWidth().weight(1f),
                state = lazyListState,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Each carriage adds two LazyColumn items, a sticky header then its seat layout,
                // so carriage i's layout sits at item 2*i+1, where the header's click scrolls.
                carWithDeck.forEachIndexed { index, (carName, deck) ->
                    stickyHeader {
                        // A coroutine scope is needed because animateScrollToItem is a suspend
                        // function and cannot be called directly from onClick.
                        val scope = rememberCoroutineScope()
                        DeckStickyHeader(
                            title =
                                "${getString(R.string.ui_seatmap_carriage)} $carName",
                            deck = deck,
                            onClick = {
                                // The carriage's seat layout is the item right after its header
                                scope.launch { lazyListState.animateScrollToItem(2 * index + 1) }
                            },
                        )
                    }
                    // Seat taps go only to viewModel.selectSeat. Which seats count as selected is
                    // decided there, and it is read back later through viewModel.selectedSeats.
                    item {
                        Deck(
                            modifier =
                                Modifier
                                    .padding(top = 8.dp)
                                    .background(Color.White),
                            deck = deck,
                            onSeatClicked = { viewModel.selectSeat(it) },
                        )
                    }
                }
            }
            // seatCount is the passenger count, which is one seat per passenger id, not the
            // number of seats still to choose.
            SeatSelection(
                seatCount = uiState.passengerIds.size,
                selectedSeats = viewModel.selectedSeats,
                domain = defaultCurrencyPersistenceInteractor.baseCurrency,
                onClick = { finishWithSeats(viewModel.selectedSeats) },
            )
        }
    }

    /**
     * Copies the car, seat and price fields of each selectable seat into a SelectedSeat, keeping
     * the same order. For example, two selected seats become a two-element ArrayList. The
     * ArrayList wrapper is required because putParcelableArrayListExtra accepts only ArrayList. An
     * empty selection still returns RESULT_OK with an empty list.
     */
    private fun finishWithSeats(selectedSeats: List<SelectableSeat>) {
        val intent = Intent()
        intent.putParcelableArrayListExtra(
            KEY_SELECTED_SEATS,
            ArrayList(
                selectedSeats.map { seat ->
                    SelectedSeat(
                        carNumber = seat.carNumber,
                        seatNumber = seat.seatNumber,
                        priceInCents = seat.selectedPrice.cents,
                        currency = seat.selectedPrice.currency,
                        extraName = seat.selectedPrice.extra,
                    )
                },
            ),
        )
        // setResult must come before finish() so the caller receives this intent and not a
        // cancelled result.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Extra keys for the incoming response and the outgoing seat list. They are private, so only
     * this class can refer to them by name.
     */
    companion object {
        private const val KEY_RESPONSE = "response"
        private const val KEY_SELECTED_SEATS = "selectedSeats"
    }

    @Parcelize
    data class SelectedSeat(
        val carNumber: String,
        val seatNumber: String,
        val priceInCents: Long,
        val currency: String,
        val extraName: String?,
    ) : Parcelable
}
