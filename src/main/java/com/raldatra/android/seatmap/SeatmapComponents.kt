/*
 * Draws a train deck as a Compose grid. Deck sizes a square cell from the screen width, paints the
 * floor, then places each placement at its column and row offset within one Box. Decorations go to
 * Decoration, which outlines working areas and empty spaces or shows a sand card with an icon.
 * Every other placement goes to Seat, which rotates, shrinks and draws selectable or unselectable
 * seat shapes. Only selectable seats take taps, handing the tapped seat back through the
 * onSeatClicked callback passed down from Deck, and all sizes are multiples or fractions of that
 * one cell size.
 */
package com.raldatra.android.seatmap

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.material.Icon
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.raldatra.android.R
import com.raldatra.android.seatmap.ui.theme.colorAmber
import com.raldatra.android.seatmap.ui.theme.colorGrey
import com.raldatra.android.seatmap.ui.theme.colorSand
import com.raldatra.android.seatmap.ui.theme.colorSeatNumber
import com.raldatra.android.seatmap.ui.theme.colorSelectedSeat
import com.raldatra.android.seatmap.ui.theme.colorSelectedSeatStroke
import com.raldatra.android.seatmap.ui.theme.palette

@Composable
fun Deck(modifier: Modifier = Modifier, deck: CarriageDeck, onSeatClicked: (SelectableSeat) -> Unit = EmptySeatClickHandler) {
    // Rows and columns are turned to Int once and used only for the floor size and the width
    // check.
    val rows = deck.rows.toInt()
    val cols = deck.columns.toInt()
    // screenWidthDp is the current configuration's width in dp, compared below against 44dp per
    // column.
    val screenWidth = LocalConfiguration.current.screenWidthDp
    // Shrink the seats when the deck would not fit the screen width
    val seatSize = if (cols * 44 > screenWidth) {
        // With 10 columns on a 360dp screen, 440 is over 360, so each cell is 36dp and the deck
        // fills the width exactly; 8 columns need 352 and keep 44dp.
        screenWidth.dp.div(
            cols.toFloat()
        )
    } else {
        44.dp
    }
    // The floor is drawn first so that seats and decorations placed after it paint on top.
    Box(modifier.wrapContentSize()) {
        Floor(rows, cols, seatSize)
        // Placements are drawn in list order inside one Box, so where two overlap the later one
        // paints on top.
        for (placement in deck.placements) {
            // Each placement sits at its grid cell: column and row times seatSize. For example,
            // column 3 at 44dp is offset 132dp.
            val modifier = Modifier.offset(
                seatSize * placement.column.toInt(),
                seatSize * placement.row.toInt()
            )

            // Decorations are checked first; every other placement goes to Seat, which draws only
            // the selectable and unselectable kinds.
            if (placement is CarriageDecoration) {
                Decoration(modifier, placement, seatSize)
            } else {
                // The same callback is passed to every placement here; Seat forwards it only to
                // selectable seats.
                Seat(modifier, placement, seatSize, onSeatClicked)
            }
        }
    }
}

@Composable
private fun Floor(rows: Int, cols: Int, seatSize: Dp) {
    // The floor covers exactly rows × cols cells, so it matches the grid the placements are offset
    // into.
    Canvas(Modifier.width(seatSize * cols).height(seatSize * rows).fillMaxSize(1f), FloorDrawer)
}

@Composable
fun Seat(modifier: Modifier = Modifier, placement: Placement, seatSize: Dp, onSeatClicked: (SelectableSeat) -> Unit) {
    // The direction in degrees is turned into a rotation: 0 gives 270°, 90 gives 180°, 180 gives
    // 90°, and 270 or any other value gives 0°.
    val orientation = orientationOf(placement.direction.toInt())
    // The SeatMapState values from orientationOf pick the angle here; other placement kinds get a
    // rotation too but draw nothing.
    val rotation = when (orientation) {
        SeatMapState.Loaded -> 0f
        SeatMapState.Initial -> 90f
        SeatMapState.Failed -> 180f
        SeatMapState.Loading -> 270f
    }

    // Placements may span several cells, so their size scales with seatSize.
    val width = (seatSize * placement.width.toFloat())
    val height = (seatSize * placement.height.toFloat())
    // About 13.6% is trimmed from each side; for example a 44dp seat loses 6dp per side, leaving
    // 32dp.
    val marginHorizontal = width * 0.1364f
    // Vertical margins follow the height, so a seat two cells tall at 44dp loses 12dp at the top
    // and bottom while keeping 6dp at the sides.
    val marginVertical = 0.1364f * height

    val withoutMargins = Modifier
        .width(width - marginHorizontal * 2)
        .height(height - 2 * marginVertical)

    // This shifts the shrunk seat back toward the centre of its cell after the margins are removed
    // from the size.
    val realMarginTopLeft = Modifier.offset(marginHorizontal, marginVertical)

    when (placement) {
        is SelectableSeat -> AvailableSeat(modifier.then(withoutMargins).then(realMarginTopLeft), width, height, rotation, placement, onSeatClicked)
        is UnavailableCarriageSeat -> UnavailableSeat(modifier.then(withoutMargins).then(realMarginTopLeft), width, height, rotation)
        else -> Unit
    }
}

/**
 * The seat is passed whole to the callback, so the caller sees which seat was tapped and its
 * selection state.
 */
@Composable
private fun AvailableSeat(modifier: Modifier, width: Dp, height: Dp, rotation: Float, seat: SelectableSeat, onSeatClicked: (SelectableSeat) -> Unit) {
    // The interaction source is passed together with a null indication, so a tap runs the callback
    // without a ripple.
    val interactionSource = MutableInteractionSource()

    // The Surface is transparent, so only the seat icons show, and its whole area, the number
    // included, takes the tap.
    Surface(
        modifier = modifier.clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = { onSeatClicked(seat) }
        ),
        color = Color.Transparent
    ) {
        // Only the seat shape rotates. The number box after it stays upright.
        Box(Modifier.rotate(rotation)) {
            // If seat is selected change background color
            SeatBackground(
                Modifier.width(width).padding(top = 0.1f * height).align(Alignment.BottomCenter),
                if (seat.isSelected) colorSelectedSeat else colorAmber,
                if (seat.isSelected) colorSelectedSeatStroke else Color.White
            )

            // The back is drawn after the background and covers the top 30% of the height, while
            // the background starts 10% down, so the two shapes overlap near the top.
            BackSeat(
                Modifier.fillMaxWidth().height(height * 0.3f).align(Alignment.TopCenter),
                if (seat.isSelected) colorSelectedSeat else palette[0]
            )
        }

        // The number box is padded by the same 13.64% of the seat height used for the margins, and
        // the number is centred in what is left.
        Box(Modifier.padding(height * 0.1364f), contentAlignment = Alignment.Center) {
            // On a selected seat the number switches colour so it stays readable on the selected
            // background.
            SeatmapText(seat.seatNumber, color = if (seat.isSelected) Color.White else colorSeatNumber)
        }
    }
}

/**
 * Here the rotation applies to the whole box, so the unavailable mark turns with the seat shape,
 * and both the seat tint and the back use colorAmber.
 */
@Composable
private fun UnavailableSeat(modifier: Modifier, width: Dp, height: Dp, rotation: Float) {
    // Unavailable seats get no click handler, so tapping them does nothing.
    Box(modifier.rotate(rotation)) {
        // Set background of unavailable seat
        SeatBackground(Modifier.width(width).padding(top = 0.1f * height).align(Alignment.BottomCenter), colorAmber, colorSand)
        // Set the unavailable seat vector
        Icon(
            painterResource(R.drawable.unavailable_seat),
            null, Modifier.matchParentSize().align(Alignment.Center).padding(0.09f * height), colorAmber
        )
        // Draw back seat
        BackSeat(Modifier.fillMaxWidth().height(0.3f * height).align(Alignment.TopCenter), colorAmber)
    }
}

@Composable
private fun SeatBackground(modifier: Modifier = Modifier, color: Color, strokeColor: Color) {
    Box(modifier) {
        // The first icon fills the box as the outline colour; the second, drawn over it, shows the
        // outline only along the sides and bottom.
        Icon(
            painter = painterResource(R.drawable.seat),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(), // Fill the box
            tint = color, // Seat background color
        )
        // Same shape inset by 1dp on every side but the top
        Icon(
            painter = painterResource(R.drawable.seat),
            contentDescription = null,
            modifier = Modifier.fillMaxSize().padding(start = 1.dp, end = 1.dp, bottom = 1.dp),
            tint = strokeColor,
        )
    }
}

@Composable
private fun BackSeat(modifier: Modifier = Modifier, color: Color) {
    // The back shape takes its size only from the caller's modifier, since it sets none of its
    // own.
    Icon(
        painter = painterResource(R.drawable.back_seat), contentDescription = null,
        modifier = modifier,
        tint = color
    )
}

@Composable
fun Decoration(modifier: Modifier = Modifier, decoration: CarriageDecoration, seatSize: Dp) {
    // Each kind sets its own size from the cell size, so the Deck offset passed in is the only
    // layout it shares with the grid.
    when (decoration.type) {
        // Working areas and empty spaces draw only a bordered outline, with no card and no icon.
        ElementKind.WorkingArea -> Box(
            modifier
                .width(seatSize * decoration.width.toInt())
                .height(seatSize * decoration.height.toInt())
                .clip(RoundedCornerShape(3.dp))
                .border(BorderStroke(2.dp, colorSand)),
        )
        // Same outline as WorkingArea; for example, a 2 by 1 area at 44dp is 88 by 44dp, with a
        // 2dp sand border clipped to 3dp corners.
        ElementKind.EmptySpace -> Box(
            modifier
                .width(seatSize * decoration.width.toInt())
                .height(seatSize * decoration.height.toInt())
                .clip(RoundedCornerShape(3.dp))
                .border(BorderStroke(2.dp, colorSand)),
        )
        // Unknown decorations take up their cell but draw nothing.
        ElementKind.Unknown -> {}
        else -> {
            // Here the width and height are used unrounded, unlike the outlined kinds above, which
            // truncate to whole cells.
            val gridWidth = seatSize * decoration.width.toFloat()
            val gridHeight = seatSize * decoration.height.toFloat()

            // Inset the card by 6dp on each side of its cell
            val margin = Modifier.offset(6.dp, 6.dp)
            // 12dp is the 6dp inset on both sides; a cell must be wider and taller than 12dp to
            // leave the card any room.
            val decorationModifier = modifier
                .width(gridWidth - 12.dp)
                .height(gridHeight - 12.dp)
                .then(margin)

            // For a decoration one cell in size at 44dp the card is 32 by 32dp, and its 6dp offset
            // adds to the Deck offset, so at column 2 it starts 94dp from the left.
            Card(
                modifier = decorationModifier,
                shape = RoundedCornerShape(5.dp),
                backgroundColor = colorSand,
            ) {
                // A kind with no icon in DecorationIcon still gets this card, drawn empty in sand.
                DecorationIcon(modifier = Modifier.fillMaxSize(), decoration.type)
            }
        }
    }
}

@Composable
fun DecorationIcon(modifier: Modifier = Modifier, type: ElementKind) {
    // Types without an icon draw nothing
    val icon = when (type) {
        ElementKind.Toilet -> R.drawable.toilet
        ElementKind.AccessibleToilet -> R.drawable.accessible_toilet
        ElementKind.WheelchairSpace -> R.drawable.wheelchair_space
        ElementKind.LuggageCompartment -> R.drawable.luggage
        ElementKind.Bike -> R.drawable.bike
        ElementKind.Bar -> R.drawable.bar
        ElementKind.Restaurant -> R.drawable.restaurant
        ElementKind.Stairs -> R.drawable.stairs
        ElementKind.Upstairs -> R.drawable.upstairs
        ElementKind.Downstairs -> R.drawable.downstairs
        ElementKind.PramSpace -> R.drawable.pram_area
        ElementKind.BabyChangingRoom -> R.drawable.baby_changing
        else -> null
    }

    // icon is null for WorkingArea, EmptySpace, Unknown and any kind not listed above, so nothing
    // is composed for them.
    if (icon != null) {
        // The icon is centred in the card at a fixed 20dp height, whatever the cell size.
        Box(modifier, contentAlignment = Alignment.Center) {
            Icon(
                modifier = Modifier.height(20.dp),
                painter = painterResource(icon),
                tint = colorGrey,
                contentDescription = null,
            )
        }
    }
}

// Maps a seat direction in degrees to its orientation
private fun orientationOf(direction: Int) = when (direction) {
    0 -> SeatMapState.Loading
    90 -> SeatMapState.Failed
    180 -> SeatMapState.Initial
    else -> SeatMapState.Loaded
}
