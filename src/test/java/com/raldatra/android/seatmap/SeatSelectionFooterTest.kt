/*
 * Hosts the SeatSelection composable in a Robolectric ComponentActivity and inspects it through
 * Compose semantics rather than a Compose test rule. root finds the Compose host view, texts
 * gathers every text in a subtree, and clickable finds the node to press. Between steps the main
 * looper is idled, so composition has run before anything is read.
 */
package com.raldatra.android.seatmap

import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.raldatra.android.feature.multi_currency.api.CurrencyDomain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import android.os.Looper

/**
 * The seat map's footer: selected count against the passengers, the total, and proceed only once
 * every passenger has a seat.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SeatSelectionFooterTest {

    /**
     * Each seat gets a fixed selectedPrice, so its cents come from the test rather than from a
     * price list.
     */
    private fun seat(number: String, cents: Long) =
        SelectableSeat("5", number, placement = SeatPlacement(0, 0, 0, 1, 1), prices = emptyList()).apply {
            selectedPrice = PriceOption("p", "", cents, "EUR", listOf("a"), null)
        }

    private fun root(activity: ComponentActivity): SemanticsNode {
        // Searches the view tree depth first from the window's decor view and returns the first
        // view that is a ViewRootForTest, which hosts the composition.
        fun find(v: View): ViewRootForTest? = (v as? ViewRootForTest)
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(activity.window.decorView)!!.semanticsOwner.unmergedRootSemanticsNode
    }

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    private fun clickable(node: SemanticsNode, text: String): SemanticsNode? =
        if (texts(node).contains(text) && node.config.getOrNull(SemanticsActions.OnClick) != null) node
        else node.children.firstNotNullOfOrNull { clickable(it, text) }

    @Test
    fun proceedOnlyOnceEverySeatIsChosen() {
        val selected = mutableListOf(seat("11", 1250))
        var proceeded = 0
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            SeatSelection(seatCount = 2, selectedSeats = selected, domain = CurrencyDomain("EUR", 1f), onClick = { proceeded++ })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(root(activity)).contains("1 of 2 seats selected"))
        assertTrue(clickable(root(activity), "Proceed")!!.config.contains(SemanticsProperties.Disabled))

        // selected is a plain MutableList, not Compose state, so adding to it does not recompose;
        // setContent is called again to pass in the new list.
        selected.add(seat("12", 800))
        activity.setContent {
            SeatSelection(seatCount = 2, selectedSeats = selected, domain = CurrencyDomain("EUR", 1f), onClick = { proceeded++ })
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(root(activity)).contains("2 of 2 seats selected"))
        // Calls the click action directly, the same action a tap would run.
        clickable(root(activity), "Proceed")!!.config[SemanticsActions.OnClick].action!!.invoke()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, proceeded)
    }
}
