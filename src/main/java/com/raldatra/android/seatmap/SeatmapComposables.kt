/*
 * Compose pieces of the seat map screen: a tappable deck header that shows the decoration kinds
 * found on that deck, a deck selector split into equal segments with one option highlighted, and a
 * bottom bar. The bar counts the selected seats, totals their prices in the chosen currency and
 * gates the proceed button. None of these functions keeps state of its own. The selected seats,
 * the chosen deck index and the click handling arrive as parameters and leave through callbacks,
 * so the display changes only when the caller recomposes them with new values. DeckSelector draws
 * each option through the private DeckOption, which picks the label and the selected or unselected
 * look.
 */
package com.raldatra.android.seatmap

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.raldatra.android.R
import com.raldatra.android.feature.multi_currency.CurrencyConverter
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain
import com.raldatra.android.seatmap.ui.theme.DeckSelectorBackground
import com.raldatra.android.seatmap.ui.theme.ProceedButtonColor
import com.raldatra.android.seatmap.ui.theme.SeatCountTextColor
import com.raldatra.android.text.format.CurrencyFormatter

/**
 * Clickable header for one deck, showing its title and one icon per decoration kind present on
 * that deck.
 */
@Composable
fun DeckStickyHeader(
    title: String,
    deck: CarriageDeck,
    onClick: () -> Unit,
) {
    // This source is passed to clickable together with a null indication, and nothing in this
    // function reads its interactions.
    val interactionSource = MutableInteractionSource()

    // Indication is null, so tapping the header shows no ripple or other press feedback.
    Surface(
        modifier = Modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onClick() },
        ),
        shadowElevation = 4.dp,
    ) {
        // The row fills the Surface and paints it white. The title comes first, then the icons
        // from left to right, all centred vertically.
        Row(
            modifier = Modifier.fillMaxSize().background(Color.White),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.padding(start = 16.dp, top = 14.dp, end = 12.dp, bottom = 14.dp),
                color = Color.Black,
            )

            // Kinds that get no icon in the header
            val hiddenKinds = listOf(
                ElementKind.Stairs,
                ElementKind.Upstairs,
                ElementKind.Downstairs,
                ElementKind.Table,
                ElementKind.EmptySpace,
                ElementKind.Unknown
            )
            // Only CarriageDecoration entries count. distinct() gives one icon per kind, in order of first
            // appearance, however many times that kind occurs.
            deck.placements
                .filterIsInstance<CarriageDecoration>()
                .map { it.type }
                .distinct()
                .filter { !hiddenKinds.contains(it) }
                .forEach { kind ->
                    DecorationIcon(modifier = Modifier.padding(end = 8.dp), type = kind)
                }
        }
    }
}

/**
 * Bottom bar with the selected-seat count, the converted total price and the proceed button.
 */
@Composable
fun SeatSelection(
    seatCount: Int,
    selectedSeats: List<SelectableSeat>,
    domain: CurrencyDomain,
    onClick: () -> Unit,
) {
    // The bar has a fixed 85dp height. The shadow is applied before the white background. The left
    // column holds the count and the price, and the right column holds the button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(85.dp)
            .shadow(4.dp)
            .background(Color.White)
    ) {
        // This column takes only the width of its content. The button column is measured after it
        // and fills the width that is left.
        Column(modifier = Modifier.padding(start = 16.dp, top = 18.dp)) {
            // The format arguments are the number selected first, then the number required.
            val seatsSelectionText = LocalContext.current.getString(
                R.string.ui_seatmap_selected_seats_count,
                selectedSeats.size,
                seatCount
            )
            Text(text = seatsSelectionText, color = SeatCountTextColor)

            val exchange = CurrencyConverter()
            // Sums over the selected seats only. For example, seats at 1250 and 800 cents give
            // 2050, and an empty selection gives 0.
            val totalPrice = selectedSeats.sumOf { it.selectedPrice.cents }
            // The cent total is passed as an Int together with the currency domain. The result
            // goes to the formatter with the domain's ISO code.
            val exchangedPrice = exchange.convertAmount(totalPrice.toInt(), domain)
            // Negative exchanged totals are clamped to zero, so the label never shows a negative
            // price.
            Text(
                text = CurrencyFormatter.formatCurrency(LocalContext.current, maxOf(exchangedPrice, 0), domain.isoCode),
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Proceed is enabled only on an exact match. Selecting fewer or more seats than
            // seatCount keeps it disabled, and seatCount 0 with nothing selected enables it.
            val isSeatSelectionComplete = selectedSeats.size == seatCount
            // A disabled Button does not call onClick, so the callback only runs once the count
            // matches exactly.
            Button(
                onClick = { onClick() },
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 16.dp, vertical = 20.dp),
                enabled = isSeatSelectionComplete,
                colors = ButtonDefaults.buttonColors(backgroundColor = ProceedButtonColor),
            ) {
                Text(
                    text = stringResource(id = R.string.ui_common_proceed),
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Draws one segment of DeckSelector. Every index other than 1, for example 0 or 2, gets the
 * upstairs label, so only two labels can ever appear.
 */
@Composable
private fun DeckOption(deckOption: DeckOptionItem, isSelected: Boolean) {
    // Deck index 1 is the lower deck
    @StringRes
    val deckOptionResId = if (deckOption.index == 1L) {
        R.string.ui_seatmap_downstairs
    } else {
        R.string.ui_seatmap_upstairs
    }
    val text = LocalContext.current.getString(deckOptionResId)

    // The selected option is drawn as a raised white rounded chip. Unselected options share the
    // selector's background so they blend into the track.
    if (isSelected) {
        // The 2dp padding comes before the shadow, so the chip sits inside its segment. Clipping
        // before the white background gives the fill its 6dp rounded corners. The label is centred
        // in the chip.
        Box(
            modifier = Modifier
                .padding(2.dp)
                .shadow(4.dp)
                .fillMaxHeight()
                .clip(shape = RoundedCornerShape(6.dp))
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = text,
                textAlign = TextAlign.Center,
            )
        }
    } else {
        // The unselected Text has no fill modifiers, so only its own bounds are painted. The
        // selector's track colour shows around it.
        Text(
            text = text,
            modifier = Modifier.background(DeckSelectorBackground),
            textAlign = TextAlign.Center,
        )
    }
}

/**
 * Segmented control for the deck options. The highlight follows selectedIndex as passed in, and a
 * click only reports through onSelected, so the highlight moves only when the caller passes the
 * new index back.
 */
@Composable
fun DeckSelector(
    seats: List<DeckOptionItem>,
    selectedIndex: Long,
    onSelected: (Long) -> Unit,
) {
    // One interaction source is shared by every segment. Each segment uses a null indication, so
    // no press feedback is drawn.
    val interactionSource = MutableInteractionSource()

    // Padding comes before clip, so the 16dp side margins stay outside the rounded 6dp track that
    // the background then fills.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(32.dp)
            .padding(start = 16.dp, end = 16.dp)
            .clip(RoundedCornerShape(6.dp))
            .background(DeckSelectorBackground),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each option gets an equal-width segment through weight(1f). If no option's index equals
        // selectedIndex, none is highlighted.
        for (seat in seats) {
            // The click reports the option's own index rather than its position in the list, so
            // callers compare against DeckOptionItem.index.
            Surface(
                modifier = Modifier
                    .weight(1f)
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = {
                            onSelected(seat.index)
                        },
                    ),
            ) {
                DeckOption(deckOption = seat, isSelected = selectedIndex == seat.index)
            }
        }
    }
}
