/*
 * Drives MainActivity under Robolectric, one test per user job, on a screen tall enough to show
 * the whole Radio page. HostRule sits outside the compose rule, so the stub server and service
 * binding exist before the activity launches and are torn down after it closes. Each test waits
 * for data through loaded(), then acts on semantics nodes. It then checks the UI, RadioStateHolder
 * or RadioPlayerManager state, the intents the activity started, and the server records read or
 * written through host.get and host.send.
 */
package com.telvitec.app

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextClearance
import androidx.lifecycle.Lifecycle
import com.telvitec.app.data.RadioDataLoader
import com.telvitec.app.media.RadioPlayerManager
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.util.NowPlayingCalculator
import java.util.Calendar
import java.util.TimeZone
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** One test per job, through MainActivity as a person uses it, on the stand-ins' seed data. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h3000dp") // the whole Radio screen at once
class AppTest {
    private val host = HostRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    /**
     * RuleChain order: the host's before runs before the activity starts, and its after runs only
     * once the activity is gone.
     */
    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    private val api = HostRule.API
    /**
     * Schedule rows join program name and artist with an em dash, so this is the text of the
     * seeded morning row.
     */
    private val morning = "Morning Expo — DJ Aurora"

    /**
     * Both conditions are needed: the schedule has arrived and a program has been chosen as now
     * playing. The wait fails after 20 s.
     */
    private fun loaded() = compose.waitUntil(20_000) {
        RadioStateHolder.programs.value.isNotEmpty() && RadioStateHolder.nowPlaying.value.program != null
    }

    /**
     * Passes once any node has this exact text. It waits rather than asserting, because data and
     * recomposition arrive asynchronously.
     */
    private fun shows(text: String) = compose.waitUntil(15_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Matches only a node whose whole text list equals the given strings in order. A node that
     * merges extra lines, such as a card, does not match, which singles out the node holding just
     * this text.
     */
    private fun exactly(vararg texts: String) = SemanticsMatcher("text is ${texts.toList()}") {
        it.config.getOrNull(SemanticsProperties.Text)?.map { t -> t.text } == texts.toList()
    }

    /**
     * A clickable node with one text entry equal to the argument. onNode fails if more than one
     * node matches.
     */
    private fun card(text: String) = compose.onNode(hasText(text) and hasClickAction())

    /**
     * Sorts the titles by the top edge of their cards and compares the result to the order given.
     * For example, assertOrder("A", "B") passes only when A's card sits above B's; ties keep the
     * given order, since sortedBy is stable.
     */
    private fun assertOrder(vararg titles: String) =
        assertEquals(titles.toList(), titles.sortedBy { card(it).fetchSemanticsNode().boundsInRoot.top })

    /**
     * Takes the next intent from Robolectric's queue of started activities, so each call consumes
     * one.
     */
    private fun opened(): Intent = shadowOf(compose.activity).nextStartedActivity

    /**
     * The schedule runs on Buenos Aires time, so day and hour are computed in that zone rather
     * than the machine's.
     */
    private fun baNow() = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"))

    @Test
    fun startShowsRadioScreenMiniPlayerAndNavigation() {
        loaded()
        shows("HORARIOS")
        for (text in listOf("EXPO RADIO", "LIVE", "LISTENER FEEDBACK", "PREMIUM DJS", "Luna Park", "Café Central",
            "Studio Norte", "\"Great morning mix!\"", "Radio", "CDJs", "AGENDA", "RELEASES", "JOIN CDJ", "More")) {
            compose.onAllNodesWithText(text).fetchSemanticsNodes().let { assertTrue(text, it.isNotEmpty()) }
        }
        // Hidden feedback and inactive banners stay on the server.
        compose.onNodeWithText("Closed Shop").assertDoesNotExist()
        compose.onNodeWithText("\"Hidden message\"").assertDoesNotExist()
        compose.onNodeWithContentDescription("Expo Radio").assertExists()
    }

    @Test
    fun nowPlayingFollowsTheScheduleThenTheRotation() {
        loaded()
        // With the rotation block disabled, the now-playing choice falls to the schedule;
        // re-enabling it below switches to the rotation.
        host.send("PATCH", "$api/rotation_blocks/records/rot0night00001", JSONObject().put("enabled", false))
        val ba = baNow()
        val hour = ba.get(Calendar.HOUR_OF_DAY)
        val start = "%02d:%02d".format(hour, ba.get(Calendar.MINUTE))
        // The slot ends two hours after the current time, clamped so it never passes midnight. For
        // example, 21:15 gives 23:15, while 22:40 gives 23:59.
        val end = if (hour < 22) "%02d:%02d".format(hour + 2, ba.get(Calendar.MINUTE)) else "23:59"
        val day = NowPlayingCalculator.dayNameFor(ba.get(Calendar.DAY_OF_WEEK))
        host.send("POST", "$api/radio_programs/records", JSONObject().put("program_name", "Test Hour")
            .put("artist", "Test DJ").put("day", day).put("hour", start).put("end_hour", end).put("city", "Salta"))
        RadioDataLoader.refreshAll()
        compose.waitUntil(20_000) { RadioStateHolder.nowPlaying.value.program?.programName == "Test Hour" }
        val now = RadioStateHolder.nowPlaying.value
        fun minutes(t: String) = t.split(":").let { it[0].toInt() * 60 + it[1].toInt() }
        // Elapsed plus remaining must equal the slot length. For 21:15–23:15 that is 120 minutes,
        // however the split falls.
        assertEquals(minutes(end) - minutes(start), minutes(now.onAirElapsed) + minutes(now.onAirRemaining))
        shows(now.onAirElapsed)
        shows(now.onAirRemaining)
        // The non-null assertion also requires that a next program was found.
        shows(now.next!!.hour)
        shows("Salta")
        shows("${NowPlayingCalculator.dayLabel(day)} · $start - $end")
        assertTrue(compose.onAllNodesWithText("Test Hour").fetchSemanticsNodes().size >= 2) // card and mini player

        // The block is re-enabled covering 00:00 to 23:59:59 with a single five-minute track.
        host.send("PATCH", "$api/rotation_blocks/records/rot0night00001", JSONObject().put("enabled", true)
            .put("days", JSONArray()).put("start_time", "00:00:00").put("end_time", "23:59:59")
            .put("show_name", "Morning Expo - DJ Aurora")
            .put("tracks", JSONArray().put(JSONObject().put("artist", "Luna Park").put("title", "Polar Lights").put("minutes", 5))))
        // Only now-playing is recomputed here; there is no full refresh as above.
        RadioDataLoader.computeNowPlaying()
        compose.waitUntil(20_000) { RadioStateHolder.nowPlaying.value.trackArtist == "Luna Park — Polar Lights" }
        val rotation = RadioStateHolder.nowPlaying.value
        // The rotation's show is attributed to the seeded morning program's record, not to the
        // inserted one.
        assertEquals("prg0morning0001", rotation.program?.id)
        // Elapsed is counted from the block start at 00:00, so it equals the time of day. It can
        // exceed start by one minute if the clock ticked over since start was taken; for example,
        // start 21:15 allows 21:15 or 21:16.
        assertTrue(minutes(rotation.onAirElapsed) - minutes(start) in 0..1) // since the block start, 00:00
        shows("00:00 - 23:59")
        shows("Buenos Aires, Argentina")
        shows(rotation.onAirElapsed)
        compose.onNode(exactly("Luna Park — Polar Lights")).assertExists() // mini player
        compose.onNode(exactly("Morning Expo - DJ Aurora")).assertExists()
    }

    @Test
    fun weeklyScheduleFoldsDaysAndOpensProgramDetails() {
        loaded()
        val today = NowPlayingCalculator.dayNameFor(baNow().get(Calendar.DAY_OF_WEEK))
        // Filler entries are left out, since only real programs appear as schedule rows.
        val byDay = RadioStateHolder.programs.value.filter { !it.filler }.groupBy { it.day }
        // ▲ marks an open day group; today's group starts open, and the other groups show ▼ and
        // start folded.
        compose.onNode(hasText(NowPlayingCalculator.dayLabel(today)) and hasText("▲")).assertExists()
        // hour is zero-padded HH:mm, so string order equals time order, and today's cards must
        // appear top to bottom in that order.
        byDay.getValue(today).sortedBy { it.hour }.map { "${it.programName} — ${it.artist}" }.let { assertOrder(*it.toTypedArray()) }

        // Whichever of the two weekend groups is not today, so it is certain to start folded.
        val other = listOf("Sabado", "Domingo").first { it != today }
        val otherRow = byDay.getValue(other).first().let { "${it.programName} — ${it.artist}" }
        val otherHeader = compose.onNode(hasText(NowPlayingCalculator.dayLabel(other)) and hasText("▼"))
        card(otherRow).assertDoesNotExist()
        otherHeader.performClick()
        card(otherRow).assertExists()
        compose.onNode(hasText(NowPlayingCalculator.dayLabel(other)) and hasText("▲")).performClick()
        card(otherRow).assertDoesNotExist()

        // The morning card belongs to the weekday group, which is open only when today falls in
        // it.
        if (today != "Lunes-Viernes") compose.onNode(hasText("MONDAY - FRIDAY") and hasClickAction()).performClick()
        card(morning).performClick()
        for (text in listOf("Artist: DJ Aurora", "Location: Buenos Aires, Argentina", "Schedule: 08:00 - 10:00",
            "Warm house to start the day.", "12")) shows(text)
        compose.onNodeWithContentDescription("IG").performClick()
        opened().let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://instagram.example/aurora", it.dataString)
        }
        val record = "$api/radio_programs/records/prg0morning0001"
        val before = host.get(record).optInt("likes")
        val like = compose.onNode(hasContentDescription("Like") and hasAnyAncestor(isDialog()))
        like.performClick()
        // The like reaches the server asynchronously, so the count is polled.
        compose.waitUntil(20_000) { host.get(record).optInt("likes") == before + 1 }
        like.performClick()
        // The pause gives any request from the second tap time to arrive before the count is
        // checked.
        Thread.sleep(1000)
        assertEquals(before + 1, host.get(record).optInt("likes")) // a second tap counts nothing
        // With no app for a link, as for mail here, the tap does nothing.
        shadowOf(compose.activity.application).checkActivities(true)
        compose.onNodeWithContentDescription("BOOKING").performClick()
        // The dialog is still open after the booking tap, so CLOSE is there to dismiss it.
        compose.onNodeWithText("CLOSE").performClick()
        compose.onNodeWithText("Artist: DJ Aurora").assertDoesNotExist()
        // The card's INFO button reopens the same details dialog.
        compose.onNode(hasText("INFO") and hasAnyAncestor(hasText(morning))).performClick()
        shows("Artist: DJ Aurora")
    }

    @Test
    fun likeMarksTheProgramAndCountsOnTheServer() {
        loaded()
        val program = RadioStateHolder.nowPlaying.value.program!!
        val before = host.get("$api/radio_programs/records/${program.id}").optInt("likes")
        // Outside a dialog only one Like icon exists. The liked set updates at once, before the
        // server count changes.
        compose.onNodeWithContentDescription("Like").performClick()
        assertTrue(program.id in RadioStateHolder.liked.value)
        compose.waitUntil(20_000) { host.get("$api/radio_programs/records/${program.id}").optInt("likes") == before + 1 }
        // The now-playing copy of the program catches up only after the server count has changed.
        compose.waitUntil(20_000) { RadioStateHolder.nowPlaying.value.program?.likes == before + 1 }
        shows("${before + 1}")
    }

    @Test
    fun playButtonStreamsThroughTheServiceAndPauses() {
        loaded()
        // An exact description match skips nodes whose merged descriptions include Play among
        // others. Several nodes may match, so the first is used.
        compose.onAllNodes(hasContentDescriptionExactly("Play"))[0].performClick()
        // Controller and service callbacks run on the main looper, which idleUntil advances.
        host.idleUntil { RadioPlayerManager.isPlaying.value && RadioPlayerManager.connectionState.value == RadioPlayerManager.ConnectionState.Connected }
        host.idleUntil { host.get("https://stats-host.example/radio-api/stats/listener-ping").getJSONArray("log").length() > 0 }
        compose.onAllNodes(hasContentDescriptionExactly("Pause"))[0].performClick()
        host.idleUntil { !RadioPlayerManager.isPlaying.value }

        // Sets the first slider on screen to 0.3.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(0.3f) }
        // The manager's volume changes synchronously; the service's player follows later, which is
        // polled next.
        assertEquals(0.3f, RadioPlayerManager.volume.value, 0.001f)
        val player = host.serviceField<androidx.media3.common.Player>("player")
        host.idleUntil { Math.abs(player.volume - 0.3f) < 0.001f }
        shows("30%")
    }

    private fun hasContentDescriptionExactly(text: String) = SemanticsMatcher("description $text") {
        it.config.getOrNull(SemanticsProperties.ContentDescription) == listOf(text)
    }

    @Test
    fun premiumSponsorAndFooterOpenTheirLinks() {
        loaded()
        shows("Luna Park")
        card("Luna Park").performClick()
        assertEquals("https://djportal.example/dj/luna-park", opened().dataString)
        // Exact match picks the button whose only text is WA.
        compose.onNode(exactly("WA")).performClick()
        assertEquals("https://wa.example/5491100000000", opened().dataString)
        compose.onNodeWithContentDescription("Instagram").performClick()
        assertEquals("https://www.instagram.com/sample_station/", opened().dataString)
        compose.onNodeWithContentDescription("Email").performClick()
        opened().let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto:contact@station.example", it.dataString) }
        // Every further start of an activity with no handler now throws in Robolectric. The second
        // tap must not crash the test.
        shadowOf(compose.activity.application).checkActivities(true) // no mail app
        compose.onNodeWithContentDescription("Email").performClick()
    }

    @Test
    fun exploreSearchesFiltersAndSorts() {
        loaded()
        compose.onNodeWithText("CDJs").performClick()
        shows("Explore DJs")
        compose.onNode(hasText("Gone DJ")).assertDoesNotExist()
        // Seed records that should not be listed stay hidden. The default order is newest first.
        assertOrder("Zed Lowe", "Ember", "Luna Park", "Rio Bravo") // newest first
        // The search box is the only node that accepts text input. The query matches a field of
        // one DJ only, leaving a single clickable card.
        compose.onNode(hasSetTextAction()).performTextInput("lima")
        compose.onAllNodes(hasClickAction() and hasText("Rio Bravo")).assertCountEquals(1)
        card("Luna Park").assertDoesNotExist()
        compose.onNode(hasSetTextAction()).performTextClearance()
        // A genre chip filters the list; All clears the filter before the sort buttons are tried.
        compose.onNode(exactly("House")).performClick()
        card("Rio Bravo").assertExists()
        card("Ember").assertDoesNotExist()
        compose.onNode(exactly("All")).performClick()
        compose.onNodeWithText("Name A-Z").performClick()
        assertOrder("Ember", "Luna Park", "Rio Bravo", "Zed Lowe")
        compose.onNodeWithText("By Style").performClick()
        assertOrder("Zed Lowe", "Ember", "Rio Bravo", "Luna Park")
        compose.onNodeWithText("Random").performClick()
        // Random order can't be asserted, so only the presence of every card is checked.
        listOf("Ember", "Luna Park", "Rio Bravo", "Zed Lowe").forEach { card(it).assertExists() }
    }

    @Test
    fun releasesSearchAndSort() {
        loaded()
        compose.onNodeWithText("RELEASES").performClick()
        shows("DJ Tools — Partner Releases")
        assertOrder("Andes EP", "Polar Lights", "Ember Tales")
        shows("Rio Bravo")
        compose.onNodeWithText("Oldest").performClick()
        assertOrder("Polar Lights", "Andes EP", "Ember Tales")
        compose.onNodeWithText("A-Z").performClick()
        assertOrder("Andes EP", "Ember Tales", "Polar Lights")
        compose.onNodeWithText("Most Tracks").performClick()
        assertOrder("Ember Tales", "Polar Lights", "Andes EP")
        // The query matches a field other than the title: only one card remains, and its title
        // does not contain the word.
        compose.onNode(hasSetTextAction()).performTextInput("cumbre")
        card("Andes EP").assertExists()
        card("Polar Lights").assertDoesNotExist()
    }

    @Test
    fun cultureDjPagesAndMore() {
        loaded()
        compose.onNodeWithText("AGENDA").performClick()
        shows("Warehouse Night")
        shows("2027-01-20 · 23:00")
        shows("Punta del Este, Uruguay")
        compose.onNodeWithText("Pending Party").assertDoesNotExist()
        // The earlier event must be listed above the later one.
        assertTrue(compose.onNodeWithText("Beach Sunset").fetchSemanticsNode().boundsInRoot.top <
            compose.onNodeWithText("Warehouse Night").fetchSemanticsNode().boundsInRoot.top)
        compose.onNodeWithText("JOIN CDJ").performClick()
        compose.onNodeWithText("Register as a DJ").performClick()
        assertEquals("https://artists.example/dj-registration", opened().dataString)
        compose.onNodeWithText("More").performClick()
        shows("Powered by Northwind Studio")
        compose.onNodeWithText("RELEASES").performClick()
        // The Culture DJ frame's button takes the user back to the radio schedule.
        compose.onNodeWithText("Open Radio").performClick()
        shows("HORARIOS")
    }

    @Test
    fun siteActivityPingsCarryTheCurrentPage() {
        loaded()
        val stats = "https://radio-stats.example/radio-api/stats/site-activity"
        compose.waitUntil(20_000) { host.get(stats).getJSONArray("log").length() > 0 }
        // The session id of the first ping is kept to compare with every later ping.
        val session = host.get(stats).getJSONArray("log").getJSONObject(0).getString("session_id")
        compose.onNodeWithText("AGENDA").performClick()
        shows("Warehouse Night")
        // Leaving the app and coming back restarts the tracker, whose first ping goes out at once.
        compose.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        compose.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        compose.waitUntil(20_000) {
            val log = host.get(stats).getJSONArray("log")
            (0 until log.length()).any { log.getJSONObject(it).getString("page") == "agenda" }
        }
        val log = host.get(stats).getJSONArray("log")
        // Restarting the tracker keeps one session id for every ping in the log.
        assertTrue((0 until log.length()).all { log.getJSONObject(it).getString("session_id") == session })
    }
}
