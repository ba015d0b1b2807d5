/*
 * Draws a seat label at 12sp and medium weight in the colour the caller gives, so every seat
 * number shares one size and one weight.
 */
package com.raldatra.android.seatmap

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * The seat number drawn on a seat.
 */
@Composable
fun SeatmapText(text: String, color: Color) {
    Text(text = text, color = color, fontSize = 12.sp, fontWeight = FontWeight.Medium)
}
