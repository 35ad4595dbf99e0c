/*
 * Fetches radio data as JSON over HTTP, turns each record into a domain model, and hands the
 * results to RadioStateHolder, which the rest of the app reads. refreshAll loads every collection
 * once and starts two background loops, guarded by a flag. One loop reloads part of the data each
 * minute. The other loop rebuilds NowPlaying every 30 seconds. computeNowPlaying reads the
 * programs already held in RadioStateHolder, so it only produces a result once fetchPrograms has
 * succeeded at least once. incrementLike and sendFeedback write to the server and then reload the
 * collection they changed.
 */
package com.telvitec.app.data

import com.telvitec.app.domain.model.DjRelease
import com.telvitec.app.domain.model.EventItem
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.PremiumDj
import com.telvitec.app.domain.model.RadioBanner
import com.telvitec.app.domain.model.RadioFeedback
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.domain.model.RadioSettings
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.util.NowPlayingCalculator
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * Loads data from the public HTTP endpoints. Also runs the programming ticker
 * (periodic reload + NowPlaying refresh).
 *
 * Each fetch is isolated with runCatching in `refreshAll()` so one failure
 * doesn't block the others.
 */
object RadioDataLoader {
    /**
     * Prefix for every collection query and for the image file URLs built in computeNowPlaying;
     * the rotation endpoint uses its own host instead.
     */
    private const val BASE = "https://radiohub.example"
    /**
     * Set once by startTicker and never reset here, so later refreshAll calls reload data without
     * starting more loops.
     */
    private var tickerStarted = false

    /**
     * The fetches run one after another inside a single coroutine, and computeNowPlaying is called
     * last so it starts after the fresh programs have been published.
     */
    fun refreshAll() {
        startTicker()
        CoroutineScope(Dispatchers.IO).launch {
            // If a fetch throws, onSuccess is skipped, so the state holder keeps whatever it last
            // held for that collection.
            runCatching { fetchSettings() }
                .onSuccess { RadioStateHolder.publishSettings(it) }
            runCatching { fetchPrograms() }
                .onSuccess { RadioStateHolder.publishPrograms(it) }
            runCatching { fetchBanners() }
                .onSuccess { RadioStateHolder.publishBanners(it) }
            runCatching { fetchPremiumDjs() }
                .onSuccess { RadioStateHolder.publishPremiumDjs(it) }
            runCatching { fetchExploreDjs() }
                .onSuccess { RadioStateHolder.publishExploreDjs(it) }
            runCatching { fetchReleases() }
                .onSuccess { RadioStateHolder.publishReleases(it) }
            runCatching { fetchEvents() }
                .onSuccess { RadioStateHolder.publishEvents(it) }
            runCatching { fetchFeedback() }
                .onSuccess { RadioStateHolder.publishFeedback(it) }
            computeNowPlaying()
        }
    }

    // Reload every 60s, separate from the 30s NowPlaying calc.
    private fun startTicker() {
        if (tickerStarted) return
        tickerStarted = true
        // This loop reloads only programs, banners, premium DJs and feedback; settings, explore
        // DJs, releases and events change only when refreshAll runs again.
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                // The delay comes before the first reload, so the initial data always comes from
                // refreshAll itself.
                delay(60_000)
                runCatching { fetchPrograms() }.onSuccess { RadioStateHolder.publishPrograms(it) }
                runCatching { fetchBanners() }.onSuccess { RadioStateHolder.publishBanners(it) }
                runCatching { fetchPremiumDjs() }.onSuccess { RadioStateHolder.publishPremiumDjs(it) }
                runCatching { fetchFeedback() }.onSuccess { RadioStateHolder.publishFeedback(it) }
            }
        }
        // Runs on its own schedule, independent of the reload loop, so NowPlaying's elapsed and
        // remaining times advance even when no fetch happens.
        CoroutineScope(Dispatchers.IO).launch {
            while (true) {
                delay(30_000)
                computeNowPlaying()
            }
        }
    }

    /** Computes "Now Playing". If the AutoDJ rotation is active, overrides the
     *  image/title/artist/schedule; if not, shows the program schedule. */
    fun computeNowPlaying() {
        // The function returns at once; all work happens in a new IO coroutine, so callers cannot
        // wait for the publish.
        CoroutineScope(Dispatchers.IO).launch {
            val programs = RadioStateHolder.programs.value
            // With no programs loaded nothing is published, and any earlier NowPlaying stays as it
            // was.
            if (programs.isEmpty()) return@launch
            val cal = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"))
            cal.time = Date()
            // Zero-padded "HH:mm" lets hours be compared as plain strings below, e.g. "09:05" <
            // "14:30"; Locale.ROOT keeps the digits ASCII.
            val now = String.format(Locale.ROOT, "%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
            val today = NowPlayingCalculator.dayNameFor(cal.get(Calendar.DAY_OF_WEEK))
            val current = NowPlayingCalculator.current(programs, today, now)
            val next = NowPlayingCalculator.next(programs, current, today, now)
            val nextThree = NowPlayingCalculator.nextThree(programs, current, today, now)

            // Empty when there is no next program; otherwise the day label, a space and the start
            // hour.
            val nextSummary = next?.let {
                "${NowPlayingCalculator.dayLabel(it.day)} ${it.hour}"
            } ?: ""

            // Running elapsed / remaining, from the schedule boundaries.
            // A blank end hour counts as 23:59.
            var (elapsed, remaining) = when {
                // Scheduled case. Example: hour "14:00", endHour blank, now "15:30" gives elapsed
                // "01:30:00" and remaining up to 23:59, 509 minutes, "08:29:00".
                current != null && current.hour.isNotBlank() -> {
                    val eNow = hhmmssSince(current.hour, now)
                    val endH = current.endHour.ifBlank { "23:59" }
                    val rNow = hhmmssUntil(endH, now)
                    eNow to rNow
                }
                // Filler active (no hour): continues from the last program of the day.
                current != null && current.filler -> {
                    // Takes today's latest program that started before now. Filler time counts
                    // from that program's end hour, or from its start if the end is blank, or from
                    // "00:00" if there is none.
                    val last = programs
                        .filter { it.day == today && it.hour.isNotBlank() && it.hour < now }
                        .maxByOrNull { it.hour }
                    val fillerStart = last?.let { it.endHour.takeIf { e -> e.isNotBlank() } ?: it.hour } ?: "00:00"
                    val eNow = hhmmssSince(fillerStart, now)
                    // With no next program, or one with no hour, the remaining time is left empty.
                    val rNow = if (next != null && next.hour.isNotBlank()) hhmmssUntil(next.hour, now) else ""
                    eNow to rNow
                }
                else -> "" to ""
            }

            // Live pull from the AutoDJ rotation API
            val rotation = runCatching { fetchRotationNow() }.getOrNull()

            // Default background: the program artist or the logo.
            var imageUrl: String? =
                current?.artistImage?.takeIf { it.isNotBlank() }?.let {
                    "$BASE/api/files/pbc_932572383/${current.id}/$it?thumb=500x0"
                } ?: "$BASE/api/files/pbc_932572383/rst65id98no65dx/expologook_lwh9bdqdot.png?thumb=500x0"
            // Set only when a data-URL image decodes. In that case imageUrl is nulled so the image
            // comes from this bitmap.
            var artistImageBmp: android.graphics.Bitmap? = null
            var trackArtist = ""
            var trackTitleText = ""
            // Schedule-based values. The rotation block below may replace schedule, location and
            // the current program.
            var schedule = current?.let { NowPlayingCalculator.scheduleText(it) } ?: ""
            var location = NowPlayingCalculator.locationText(current)
            var finalCurrent = current

            // A failed rotation fetch gives null and a missing "active" key gives false; in both
            // cases the schedule-based values are published unchanged.
            if (rotation?.optBoolean("active") == true) {
                val showName = rotation.optString("show_name")
                // An active rotation with a blank show name is ignored entirely.
                if (showName.isNotBlank()) {
                    // Show image: base64 data-url or http(s)
                    val imgUrl = rotation.optString("show_image_url")
                    if (imgUrl.isNotBlank()) {
                        // Everything after "base64," is decoded. If Base64.decode throws, the
                        // catch leaves imageUrl at its earlier value.
                        if (imgUrl.startsWith("data:")) {
                            try {
                                val b64 = imgUrl.substringAfter("base64,")
                                val bytes = android.util.Base64.decode(b64, android.util.Base64.DEFAULT)
                                artistImageBmp = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                                imageUrl = null
                            } catch (e: Exception) {
                                artistImageBmp = null
                            }
                        } else {
                            // Any non-data URL is passed through as is and replaces the default
                            // image.
                            imageUrl = imgUrl
                        }
                    }
                    // Show name + matching program
                    trackTitleText = rotation.optString("show_name")
                    // Matches a program whose "name - artist", trimmed and lower-cased, equals the
                    // show name. Example: program "Deep Hour" by "DJ X" matches show "deep hour -
                    // dj x".
                    val matched = programs.firstOrNull { p ->
                        "${p.programName} - ${p.artist}".trim().lowercase() ==
                            trackTitleText.trim().lowercase()
                    }
                    // Without a match the schedule-based program is kept, but location is still
                    // cleared below.
                    finalCurrent = matched ?: current
                    // Live track ("Artist — Title"), or an artist taken from the show name
                    val cur = rotation.optJSONObject("current_track")
                    // Both are empty when the rotation has no current_track object.
                    val a = cur?.optString("artist") ?: ""
                    val t = cur?.optString("title") ?: ""
                    trackArtist = when {
                        // When the artist is missing or "unknown", it comes from the show name.
                        // "Deep Hour - DJ X" gives "DJ X"; a name without " - " that contains
                        // "Residents" gives "Various Artists"; anything else gets the fixed
                        // residents label.
                        a.isBlank() || a.equals("unknown", ignoreCase = true) ->
                            run {
                                val idx = trackTitleText.lastIndexOf(" - ")
                                when {
                                    idx >= 0 -> trackTitleText.substring(idx + 3).trim()
                                    trackTitleText.contains("Residents", ignoreCase = true) -> "Various Artists"
                                    else -> "Expo Radio Residents"
                                }
                            }
                        // With a known artist and no title, the artist alone is shown; otherwise
                        // "artist — title" with an em dash.
                        t.isBlank() -> a
                        else -> "$a — $t"
                    }
                    // Live schedule from the current block
                    val st = rotation.optString("block_start_time").take(5)
                    val et = rotation.optString("block_end_time").take(5)
                    // Both bounds are needed. If either is blank, the schedule-based schedule,
                    // elapsed and remaining stay.
                    if (st.isNotBlank() && et.isNotBlank()) {
                        schedule = "$st - $et"
                        // running during the autodj block
                        elapsed = hhmmssSince(st, now)
                        remaining = hhmmssUntil(et, now)
                    }
                    // Location follows only the matched program, not the fallback current one.
                    location = matched?.let { NowPlayingCalculator.locationText(it) } ?: ""
                }
            }

            RadioStateHolder.publishNow(
                NowPlaying(
                    program = finalCurrent,
                    trackArtist = trackArtist,
                    trackTitle = trackTitleText,
                    imageUrl = imageUrl,
                    imageBitmap = artistImageBmp,
                    schedule = schedule,
                    location = location,
                    next = next,
                    next3 = nextThree,
                    onAirElapsed = elapsed,
                    onAirRemaining = remaining,
                    nextLabel = nextSummary,
                )
            )
        }
    }

    /**
     * Minutes past midnight. Missing or non-numeric parts count as 0, so "07:15" gives 435, "7"
     * gives 420 and "" gives 0.
     */
    private fun minutesOf(hhmm: String): Int {
        val p = hhmm.split(":")
        return (p.getOrNull(0)?.toIntOrNull() ?: 0) * 60 + (p.getOrNull(1)?.toIntOrNull() ?: 0)
    }

    /**
     * Negative input is clamped to zero. Hours are not wrapped at 24, so 90000 seconds gives
     * "25:00:00".
     */
    private fun fmtHms(totalSeconds: Int): String {
        val s = totalSeconds.coerceAtLeast(0)
        val h = s / 3600
        val m = (s % 3600) / 60
        val sec = s % 60
        return String.format("%02d:%02d:%02d", h, m, sec)
    }

    /** Time elapsed since `start` (handles crossing midnight). */
    internal fun hhmmssSince(start: String, now: String): String {
        val s = minutesOf(start)
        val n = minutesOf(now)
        // If now is earlier than start, start is taken as yesterday. Start "23:00" and now "01:15"
        // give 75 + 1440 - 1380 = 135 minutes, "02:15:00".
        val diff = if (n >= s) n - s else (n + 24 * 60) - s
        return fmtHms(diff * 60)
    }

    /** Remaining time until `end` (handles crossing midnight). */
    internal fun hhmmssUntil(end: String, now: String): String {
        val e = minutesOf(end)
        val n = minutesOf(now)
        // If end is earlier than now, end is taken as tomorrow. End "02:00" and now "23:30" give
        // 120 + 1440 - 1410 = 150 minutes, "02:30:00"; equal times give "00:00:00".
        val diff = if (e >= n) e - n else (e + 24 * 60) - n
        return fmtHms(diff * 60)
    }

    /** Fetches the current AutoDJ rotation state. */
    internal fun fetchRotationNow(): JSONObject =
        JSONObject(URL("https://rotation.radiohub.example/api/public/rotation-now").readText())

    /**
     * Shared by every fetcher. It blocks, and its exceptions reach the runCatching around each
     * fetch call.
     */
    private fun getJson(url: String): JSONObject =
        JSONObject(URL(url).readText())

    /** Sends likes + 1 for the program, then reloads the programs. */
    fun incrementLike(programId: String) {
        // Any failure in the like request is swallowed, and programs are reloaded and NowPlaying
        // recomputed either way.
        CoroutineScope(Dispatchers.IO).launch {
            val url = "$BASE/api/collections/radio_programs/records/$programId"
            runCatching {
                // Read the current count, then PATCH likes + 1
                val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                    requestMethod = "PATCH"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }
                // The current count comes from a separate GET on the same record URL; a missing
                // likes field counts as 0, so the PATCH sends 1.
                val cur = JSONObject((URL(url).openConnection() as HttpURLConnection).inputStream.reader().use { it.readText() })
                val likes = (cur.optInt("likes", 0)) + 1
                conn.outputStream.use { it.write(JSONObject().apply { put("likes", likes) }.toString().toByteArray()) }
                // Reading the response code completes the PATCH exchange; its value is not
                // checked.
                conn.responseCode
            }
            runCatching { fetchPrograms() }
                .onSuccess { RadioStateHolder.publishPrograms(it) }
            // Recalculate NowPlaying with the reloaded programs.
            runCatching { computeNowPlaying() }
        }
    }

    /** Submits a feedback record, then reloads the feedback list. */
    fun sendFeedback(programId: String, name: String, social: String, city: String, country: String, message: String) {
        // As with likes, a failed POST is swallowed and the feedback list is still reloaded.
        CoroutineScope(Dispatchers.IO).launch {
            runCatching {
                val payload = JSONObject().apply {
                    put("program_id", programId)
                    put("author_name", name)
                    put("social", social)
                    put("city", city)
                    put("country", country)
                    put("message", message)
                    // Marked visible so the new record passes the visible=true filter in
                    // fetchFeedback.
                    put("visible", true)
                }
                val conn = (URL("$BASE/api/collections/radio_feedback/records").openConnection() as HttpURLConnection).apply {
                    requestMethod = "POST"
                    setRequestProperty("Content-Type", "application/json")
                    doOutput = true
                }
                conn.outputStream.use { it.write(payload.toString().toByteArray()) }
                conn.responseCode
            }
            runCatching { fetchFeedback() }
                .onSuccess { RadioStateHolder.publishFeedback(it) }
        }
    }

    /**
     * Turns a missing or blank string field into null, which the models use for optional links and
     * images.
     */
    private fun JSONObject.strOrNull(key: String): String? =
        optString(key).takeIf { it.isNotBlank() }

    // --- fetchers ---
    private fun fetchSettings(): RadioSettings {
        // Asks for a single record and uses only the first item; with no items every field falls
        // back to its default below.
        val items = getJson("$BASE/api/collections/radio_settings/records?page=1&perPage=1").optJSONArray("items")
        val r = items?.optJSONObject(0)
        return RadioSettings(
            title = r?.optString("title", "EXPO RADIO") ?: "EXPO RADIO",
            status = r?.optString("status", "LIVE") ?: "LIVE",
            // Fallback if the record has no stream_url.
            streamUrl = r?.strOrNull("stream_url") ?: "http://203.0.113.15:8000/stream",
            logo = r?.strOrNull("logo"),
        )
    }

    private fun fetchPrograms(): List<RadioProgram> {
        // Reads only the first page of up to 1000 programs, sorted by day and then hour.
        val resp = getJson("$BASE/api/collections/radio_programs/records?page=1&perPage=1000&skipTotal=1&sort=day,hour")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<RadioProgram>()
        for (i in 0 until items.length()) {
            // Array entries that are not JSON objects are skipped here and in every fetcher below.
            val r = items.optJSONObject(i) ?: continue
            out += RadioProgram(
                id = r.optString("id"),
                programName = r.optString("program_name"),
                artist = r.optString("artist"),
                artistImage = r.strOrNull("artist_image"),
                day = r.optString("day"),
                hour = r.optString("hour"),
                endHour = r.optString("end_hour"),
                city = r.optString("city"),
                country = r.optString("country"),
                bio = r.optString("bio"),
                filler = r.optBoolean("filler", false),
                likes = r.optInt("likes", 0),
                website = r.strOrNull("website"),
                instagram = r.strOrNull("instagram"),
                facebook = r.strOrNull("facebook"),
                spotify = r.strOrNull("spotify"),
                soundcloud = r.strOrNull("soundcloud"),
                youtube = r.strOrNull("youtube"),
                beatport = r.strOrNull("beatport"),
                mixcloud = r.strOrNull("mixcloud"),
                booking = r.strOrNull("booking"),
            )
        }
        return out
    }

    private fun fetchBanners(): List<RadioBanner> {
        // Only active banners, up to 100, in banner_number order; blank social fields become empty
        // strings rather than null.
        val resp = getJson("$BASE/api/collections/radio_banners/records?page=1&perPage=100&filter=is_active%3Dtrue&sort=banner_number")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<RadioBanner>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            out += RadioBanner(
                id = r.optString("id"),
                title = r.optString("title"),
                image = r.strOrNull("image"),
                logo = r.strOrNull("logo"),
                services = r.optString("services"),
                address = r.optString("address"),
                socialFacebook = r.strOrNull("social_facebook") ?: "",
                socialInstagram = r.strOrNull("social_instagram") ?: "",
                socialWebsite = r.strOrNull("social_website") ?: "",
                socialWhatsapp = r.strOrNull("social_whatsapp") ?: "",
            )
        }
        return out
    }

    private fun fetchExploreDjs(): List<PremiumDj> {
        // All active DJ profiles up to 500, newest first; premium comes from each record.
        val resp = getJson("$BASE/api/collections/dj_profiles/records?page=1&perPage=500&filter=active%3Dtrue&sort=-created")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<PremiumDj>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            // The image field may be a string or an array. For an array the first element is used,
            // and a blank result becomes null.
            val img = r.opt("image").let { when (it) { is String -> it; is JSONArray -> it.optString(0); else -> "" } }.takeIf { it.isNotBlank() }
            out += PremiumDj(
                id = r.optString("id"), name = r.optString("name"), slug = r.optString("slug"),
                image = img, musicStyle = r.optString("music_style"),
                city = r.optString("city"), country = r.optString("country"),
                premium = r.optBoolean("premium", false),
            )
        }
        return out
    }

    private fun fetchReleases(): List<DjRelease> {
        val resp = getJson("$BASE/api/collections/dj_releases/records?page=1&perPage=500&sort=-created")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<DjRelease>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            // Title falls back from "name" to "title" and artist from "artist" to "dj_name" when
            // the first field is blank.
            out += DjRelease(
                id = r.optString("id"),
                title = r.optString("name").takeIf { it.isNotBlank() } ?: r.optString("title"),
                artist = r.optString("artist").takeIf { it.isNotBlank() } ?: r.optString("dj_name"),
                djSlug = r.optString("dj_slug"),
                coverUrl = r.optString("cover_url"),
                genre = r.optString("genre"),
                bpm = r.optString("bpm"),
                label = r.optString("label"),
                trackCount = r.optInt("track_count", 0),
                catalogNumber = r.optString("catalog_number"),
                beatport = r.optString("beatport_link"),
            )
        }
        return out
    }

    private fun fetchEvents(): List<EventItem> {
        // Only approved events, up to 500, ordered by event date.
        val resp = getJson("$BASE/api/collections/events/records?page=1&perPage=500&filter=status%3D%22approved%22&sort=event_date")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<EventItem>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            // eventDate keeps the first ten characters, the date part of a longer timestamp
            // string.
            out += EventItem(
                id = r.optString("id"), title = r.optString("title"),
                eventDate = r.optString("event_date").take(10),
                eventTime = r.optString("event_time"), city = r.optString("city"),
                country = r.optString("country"), flyer = r.optString("flyer"),
                description = r.optString("description"),
            )
        }
        return out
    }

    private fun fetchPremiumDjs(): List<PremiumDj> {
        // The query already requires premium and active profiles, up to 50, ordered by
        // premium_order and then by votes, highest first.
        val resp = getJson("$BASE/api/collections/dj_profiles/records?page=1&perPage=50&filter=premium%3Dtrue%20%26%26%20active%3Dtrue&sort=premium_order,-total_votes")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<PremiumDj>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            val img = r.opt("image").let { when (it) {
                is String -> it
                is JSONArray -> it.optString(0)
                else -> ""
            } }.takeIf { it.isNotBlank() }
            // premium is fixed to true because the query only returns premium profiles.
            out += PremiumDj(
                id = r.optString("id"), name = r.optString("name"), slug = r.optString("slug"),
                image = img, musicStyle = r.optString("music_style"),
                city = r.optString("city"), country = r.optString("country"),
                premium = true,
            )
        }
        return out
    }

    private fun fetchFeedback(): List<RadioFeedback> {
        // The newest 50 visible feedback records; older ones are not fetched.
        val resp = getJson("$BASE/api/collections/radio_feedback/records?page=1&perPage=50&filter=visible%3Dtrue&sort=-created")
        val items = resp.optJSONArray("items") ?: JSONArray()
        val out = mutableListOf<RadioFeedback>()
        for (i in 0 until items.length()) {
            val r = items.optJSONObject(i) ?: continue
            out += RadioFeedback(
                id = r.optString("id"),
                programId = r.optString("program_id"),
                authorName = r.optString("author_name"),
                social = r.optString("social"),
                city = r.optString("city"),
                country = r.optString("country"),
                message = r.optString("message"),
                created = r.optString("created"),
            )
        }
        return out
    }
}
