/*
 * Checks that ListenerHeartbeat and SiteActivityTracker each run at most one ping loop and keep
 * one session id across stop and start. log reads the JSON log HostRule keeps for a path; pings
 * waits up to 20 s for count entries, then one more second, and requires exactly count, so a
 * duplicate loop would show as an extra entry.
 */
package com.telvitec.app.media

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telvitec.app.HostRule
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackerTest {
    @get:Rule val host = HostRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    private fun log(path: String): JSONArray = host.get("https://$path").getJSONArray("log")

    private fun pings(path: String, count: Int): JSONArray {
        val deadline = System.currentTimeMillis() + 20_000
        while (log(path).length() < count) {
            check(System.currentTimeMillis() < deadline) { "no ping" }
            Thread.sleep(50)
        }
        Thread.sleep(1000) // a second loop would have pinged by now
        return log(path).also { assertEquals(count, it.length()) }
    }

    @Test
    fun eachTrackerRunsOneLoopAndKeepsItsSession() {
        val heartbeat = "stats-host.example/radio-api/stats/listener-ping"
        ListenerHeartbeat.start(app)
        // A second start while running must not add a loop; pings(heartbeat, 1) would then fail.
        ListenerHeartbeat.start(app)
        pings(heartbeat, 1)
        ListenerHeartbeat.stop()
        ListenerHeartbeat.start(app)
        // After stop and start, the second ping must carry the first ping's session_id.
        pings(heartbeat, 2).let { assertEquals(it.getJSONObject(0).get("session_id"), it.getJSONObject(1).get("session_id")) }
        ListenerHeartbeat.stop()

        val site = "radio-stats.example/radio-api/stats/site-activity"
        // A blank page name is reported as "app".
        SiteActivityTracker.setPage(" ")
        SiteActivityTracker.start(app)
        SiteActivityTracker.start(app)
        pings(site, 1).let { assertEquals("app", it.getJSONObject(0).get("page")) }
        SiteActivityTracker.stop()
        // A page set while stopped applies to the ping sent after the next start.
        SiteActivityTracker.setPage("releases")
        SiteActivityTracker.start(app)
        pings(site, 2).let {
            assertEquals("releases", it.getJSONObject(1).get("page"))
            assertEquals(it.getJSONObject(0).get("session_id"), it.getJSONObject(1).get("session_id"))
        }
        SiteActivityTracker.stop()
    }
}
