/*
 * Checks that listener feedback is posted and shown on the default screen. It works through
 * semantics actions and scrolling rather than a tall viewport. The message dialog is first opened
 * and cancelled. Next, the MSG button of a row from today's schedule opens the dialog for that
 * program. An empty send comes first, then a filled one. The test then checks three things: the
 * state holder's feedback list, the single new server record with its program id and author, and
 * finally the quoted message in the listener strip.
 */
package com.telvitec.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.util.NowPlayingCalculator
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The feedback job, on the default screen: a dialog with text fields never idles on a resized one
 * under Robolectric (robolectric#8460), so this test scrolls instead.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val host = HostRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val api = HostRule.API

    @Test
    fun feedbackIsPostedAndShownInTheStrip() {
        compose.waitUntil(20_000) { RadioStateHolder.nowPlaying.value.program != null }
        // Invoking the OnClick action calls the handler directly. Unlike an injected touch, it
        // works on nodes that are off the visible part of the default screen.
        compose.onNodeWithText("Mensaje").performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Cancel").performSemanticsAction(SemanticsActions.OnClick)
        // A row of today's schedule, which starts open.
        val today = NowPlayingCalculator.dayNameFor(Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires")).get(Calendar.DAY_OF_WEEK))
        // first throws if no program has today's day name, so seed data must cover today.
        val program = RadioStateHolder.programs.value.first { it.day == today }
        val row = "${program.programName} — ${program.artist}"
        // The schedule row may lie below the visible area, so the scrollable container brings it
        // into view first.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row) and hasClickAction())
        compose.onNode(hasText("MSG") and hasAnyAncestor(hasText(row))).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("Send").performSemanticsAction(SemanticsActions.OnClick) // empty message: nothing is posted
        compose.onNode(hasText("MSG") and hasAnyAncestor(hasText(row))).performSemanticsAction(SemanticsActions.OnClick)
        compose.onNode(hasSetTextAction() and hasText("Name")).performTextInput("Juli")
        compose.onNode(hasSetTextAction() and hasText("Message")).performTextInput("Hello from the test")
        compose.onNodeWithText("Send").performSemanticsAction(SemanticsActions.OnClick)
        compose.waitUntil(20_000) { RadioStateHolder.feedback.value.any { it.message == "Hello from the test" } }
        val records = host.get("$api/radio_feedback/records?perPage=100").getJSONArray("items")
        // Timestamps compare by time as strings, so this keeps only records newer than the cutoff.
        // Exactly one means the empty send added nothing.
        val sent = (0 until records.length()).map { records.getJSONObject(it) }.filter { it.optString("created") > "2026-12-03" }
        assertEquals(1, sent.size)
        assertEquals(program.id, sent[0].getString("program_id"))
        assertEquals("Juli", sent[0].getString("author_name"))
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText("LISTENER FEEDBACK"))
        compose.waitUntil(20_000) {
            // Each check moves the compose clock forward one second, so time-driven changes to the
            // strip keep running while the test waits.
            compose.mainClock.advanceTimeBy(1000)
            compose.onAllNodesWithText("\"Hello from the test\"").fetchSemanticsNodes().isNotEmpty()
        }
    }
}
