package com.raldatra.android.seatmap.ui.theme

import androidx.compose.ui.graphics.Color

// The palette and colors used in the seat map

private val colorOne = Color(0xFFD0BCFF)
private val colorTwo = Color(0xFFCCC2DC)
private val colorThree = Color(0xFFEFB8C8)
private val colorFour = Color(0xFF6650A4)
private val colorFive = Color(0xFF625B71)
private val colorSix = Color(0xFF7D5260)
private val colorSeven = Color(0xFF00A88F)
/**
 * These colors are public and used by the seat map UI. The private ones above are not referenced
 * in this file.
 */
val colorMint = Color(0xFF8A9497)
val colorAmber = Color(0xFFD0D4D5)
val colorSand = Color(0xFFE7EBEB)
val colorLight = Color(0xFFF2F4F4)
val colorSky = Color(0xFF2D00B1)
val colorSlate = Color(0xFF9786E6)
val colorGrey = Color(0xFF5B6466)
val colorNavyDark = Color(0xFF2332C4)

/**
 * The order is the lookup order. Callers indexing by position depend on it, and there are five
 * entries, indexes 0 to 4.
 */
val palette = arrayListOf(
    colorSeven, Color(0xFFD58000), Color(0xFFA80274), Color(0xFFB8B82E), Color(0xFFB01919))

/**
 * Roles the seat map screens draw with, each taken from the colours above: a selected seat in sky
 * with a navy outline (its number turns white), seat numbers and the seat count in grey, the
 * proceed button in sky and the deck selector track in light grey.
 */
val colorSelectedSeat = colorSky
val colorSelectedSeatStroke = colorNavyDark
val colorSeatNumber = colorGrey
val SeatCountTextColor = colorGrey
val ProceedButtonColor = colorSky
val DeckSelectorBackground = colorLight
