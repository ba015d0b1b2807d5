/*
 * Checks that a seat chosen on the seat map shows up in a result's segment options. The test
 * reuses SearchJobTest's search and helpers and opens the quiet coach option. It then catches the
 * seat map's intent from the results screen, drives the Compose seat map through its semantics
 * tree, and hands the seat map's result back to the results screen by hand. The private functions
 * walk that tree depth-first: root finds it, texts gathers a subtree's texts, scrollable finds the
 * first scrollable node and clickables lists every clickable one.
 */
package com.raldatra.android

import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.raldatra.android.seatmap.SeatmapActivity
import com.raldatra.android.widget.SegmentComfortClassesView
import com.raldatra.android.widget.listitem.ComfortClassCheckableView
import com.raldatra.android.widget.listitem.OptionsSummaryView
import com.raldatra.android.widget.listitem.SeatValueView
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity

/** Options and seat map: a result's segment options, the seat map the server draws, a seat chosen. */
@RunWith(RobolectricTestRunner::class)
class SeatMapJobTest {

    @Before
    fun startServer() = SearchJobTest.startAsVisitor()

    /**
     * Returns the first view of type T under view, or null, so the awaits can poll it.
     */
    private inline fun <reified T : View> find(view: View): T? = JobSteps.firstOf(view, T::class.java)

    @Test
    fun aSeatChosenOnTheSeatMapStandsInTheSegmentOptions() {
        val results = SearchJobTest.searchFromHome()
        SearchJobTest.openFirstOffer(results)
        // The detail, once the server gave the folder in full: the quiet coach, whose seat is chosen on the seat map.
        SearchJobTest.await { find<ComfortClassCheckableView>(results.window.decorView) != null }
        val comfort = find<SegmentComfortClassesView>(results.window.decorView)!!
        // Takes the second ComfortClassCheckableView among the comfort view's children, index 1,
        // skipping children of other types.
        SearchJobTest.tap((0 until comfort.childCount).map { comfort.getChildAt(it) }.filterIsInstance<ComfortClassCheckableView>()[1])
        SearchJobTest.await { find<OptionsSummaryView>(results.window.decorView)?.isClickable == true }
        JobSteps.idle()
        SearchJobTest.tap(find<OptionsSummaryView>(results.window.decorView)!!)
        SearchJobTest.await { find<SeatValueView>(results.window.decorView) != null }
        SearchJobTest.tap(find<SeatValueView>(results.window.decorView)!!)
        // The seat map the server drew opens (the results screen itself was started before it).
        var seatMap: ShadowActivity.IntentForResult? = null
        SearchJobTest.await {
            // Robolectric queues intents started for a result. Each poll drains the queue until
            // the seat map's intent appears, and a null ends the sequence.
            generateSequence { shadowOf(results).nextStartedActivityForResult }
                .firstOrNull { it.intent.component?.className == SeatmapActivity::class.java.name }?.let { seatMap = it }
            seatMap != null
        }
        val seats = Robolectric.buildActivity(SeatmapActivity::class.java, seatMap!!.intent).setup().get()
        // The quiet coach is the second: the list scrolls to its seats.
        scrollable(root(seats))!!.config[SemanticsActions.ScrollToIndex].action!!.invoke(3)
        JobSteps.idle()
        for (label in listOf("12", "Proceed")) {
            // A node matches only if the texts of its whole subtree are exactly the label, so 12
            // is not confused with a node reading 120 or more text.
            clickables(root(seats)).first { texts(it) == listOf(label) }.config[SemanticsActions.OnClick].action!!.invoke()
            JobSteps.idle()
        }
        // Robolectric does not return the seat map's result to its caller, so its code and data
        // are passed to the results screen here.
        shadowOf(results).receiveResult(seatMap!!.intent, shadowOf(seats).resultCode, shadowOf(seats).resultIntent)
        // The segment's options show the seat chosen in the quiet coach.
        SearchJobTest.await { JobSteps.showsText(results, "Coach 2, Seat 12") }
    }

    private fun root(activity: android.app.Activity): SemanticsNode =
        (JobSteps.first(activity.window.decorView) { it is ViewRootForTest } as ViewRootForTest).semanticsOwner.unmergedRootSemanticsNode

    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) + node.children.flatMap { texts(it) }

    private fun scrollable(node: SemanticsNode): SemanticsNode? =
        if (node.config.getOrNull(SemanticsActions.ScrollToIndex) != null) node
        else node.children.firstNotNullOfOrNull { scrollable(it) }

    private fun clickables(node: SemanticsNode): List<SemanticsNode> =
        (if (node.config.getOrNull(SemanticsActions.OnClick) != null) listOf(node) else emptyList()) + node.children.flatMap { clickables(it) }
}
