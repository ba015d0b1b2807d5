/*
 * Draws the floor as a fully transparent rectangle, leaving nothing visible.
 */
package com.raldatra.android.seatmap

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

object FloorDrawer : (DrawScope) -> Unit {
    override operator fun invoke(drawScope: DrawScope) = with(drawScope) {
        // Default offset and size span the whole scope; transparent colour with default blending
        // leaves existing pixels unchanged.
        drawRect(
            color = Color.Transparent,
        )
    }
}
