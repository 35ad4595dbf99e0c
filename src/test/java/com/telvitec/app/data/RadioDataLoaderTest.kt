/*
 * Checks RadioDataLoader's clock arithmetic and how it turns a rotation block into a published
 * NowPlaying. The rotate helper writes a block through HostRule's HTTP API, clears
 * RadioStateHolder, starts computeNowPlaying and polls until a new value appears, so each call
 * sees only the block it just wrote. The programs published first are what the loader matches a
 * show name against.
 */
package com.telvitec.app.data

import com.telvitec.app.HostRule
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.state.RadioStateHolder
import java.io.File
import java.util.Base64
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioDataLoaderTest {
    @get:Rule val host = HostRule()

    @Test
    fun elapsedAndRemainingCrossMidnight() {
        assertEquals("01:15:00", RadioDataLoader.hhmmssSince("22:00", "23:15"))
        // The span runs past midnight: 23:00 to 24:00 is 1 h and 00:00 to 01:30 adds 1 h 30, so
        // 02:30:00 rather than a negative span.
        assertEquals("02:30:00", RadioDataLoader.hhmmssSince("23:00", "01:30"))
        // hhmmssUntil takes the end time first and the current time second: from 23:14 to 23:59
        // leaves 45 minutes.
        assertEquals("00:45:00", RadioDataLoader.hhmmssUntil("23:59", "23:14"))
        assertEquals("01:30:00", RadioDataLoader.hhmmssUntil("01:00", "23:30"))
    }

    /** Sets the stand-in's first rotation block, active all day, and waits for the loader's result. */
    private fun rotate(showName: String, artist: String, title: String, image: String = ""): NowPlaying {
        // The block carries a single track of five minutes, so its artist and title are the ones
        // the loader must report.
        host.send("PATCH", "${HostRule.API}/rotation_blocks/records/rot0night00001", JSONObject().put("enabled", true)
            .put("days", JSONArray()).put("start_time", "00:00:00").put("end_time", "23:59:59")
            .put("show_name", showName).put("show_image_url", image)
            .put("tracks", JSONArray().put(JSONObject().put("artist", artist).put("title", title).put("minutes", 5))))
        // Resetting to an empty NowPlaying is what lets the loop below spot a fresh result;
        // without it the previous call's value would end the wait at once.
        RadioStateHolder.publishNow(NowPlaying())
        RadioDataLoader.computeNowPlaying()
        // The result is not in place when computeNowPlaying returns, so this polls every 20 ms for
        // up to 20 s of wall time.
        val deadline = System.currentTimeMillis() + 20_000
        while (RadioStateHolder.nowPlaying.value == NowPlaying()) {
            check(System.currentTimeMillis() < deadline) { "nothing published" }
            Thread.sleep(20)
        }
        return RadioStateHolder.nowPlaying.value
    }

    @Test
    fun rotationSetsShowTrackImageAndBlockTimes() {
        val night = RadioProgram(id = "n1", programName = "Night Mix", artist = "Kai Duarte", city = "Córdoba", country = "Argentina")
        // Only night should match by name; the filler entry is there so that matching has more
        // than one program to choose from.
        RadioStateHolder.publishPrograms(listOf(night, RadioProgram(id = "f", programName = "Filler", filler = true)))

        // The show name is night's program name and artist joined by " - ", which is how the block
        // is tied to that program.
        val matched = rotate("Night Mix - Kai Duarte", "Luna Park", "Polar Lights", "https://radiohub.example/x.png")
        assertEquals(night, matched.program)
        // trackArtist joins the track's artist and title with an em dash, while trackTitle carries
        // the show name.
        assertEquals("Luna Park — Polar Lights", matched.trackArtist)
        assertEquals("Night Mix - Kai Duarte", matched.trackTitle)
        // location joins the program's city and country, and the schedule is the block's start and
        // end cut to HH:mm.
        assertEquals("Córdoba, Argentina", matched.location)
        assertEquals("00:00 - 23:59", matched.schedule)
        assertEquals("https://radiohub.example/x.png", matched.imageUrl)

        // An unknown artist comes from the show name; a blank title leaves the artist alone.
        assertEquals("Kai Duarte", rotate("Night Mix - Kai Duarte", "unknown", "").trackArtist)
        // With no artist and no " - " in the show name there is nothing to take an artist from, so
        // the placeholder "Various Artists" is used.
        assertEquals("Various Artists", rotate("Residents Hour", "", "").trackArtist)
        val plain = rotate("Club Night", "Ember", "")
        assertEquals("Ember", plain.trackArtist)
        // No program is named "Club Night", so there is no city or country and location stays
        // empty.
        assertEquals("", plain.location)
        // Unlike the lowercase "unknown" with a blank title, "Unknown" with a non-blank title
        // yields "Expo Radio Residents".
        assertEquals("Expo Radio Residents", rotate("Club Night", "Unknown", "x").trackArtist)

        // A data URL image is decoded into a bitmap, and imageUrl is then left null.
        val png = Base64.getEncoder().encodeToString(File("stubs/files/luna.png").readBytes())
        val embedded = rotate("Club Night", "Ember", "", "data:image/png;base64,$png")
        assertNotNull(embedded.imageBitmap)
        assertNull(embedded.imageUrl)
    }
}
