/*
 * Sends a periodic JSON POST describing the running app to a stats endpoint from a background
 * coroutine on the IO dispatcher. start loads or creates a stored session id, records the start
 * time, then loops ping and a 30-second wait until stop cancels the job. setPage changes the page
 * field that later pings read. The job, start time and page are shared object state that the loop
 * reads from a background thread.
 */
package com.telvitec.app.media

import android.content.Context
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Reports app presence to the site-activity stats endpoint. While started it
 * pings every 30s as a distinct `src: "app"` stream, keyed by a persisted
 * session id.
 */
object SiteActivityTracker {

    private const val ENDPOINT = "https://radio-stats.example/radio-api/stats/site-activity"
    private const val PREFS = "site_geo"
    private const val KEY_SESSION = "session_id"

    /**
     * Holds the ping loop while it runs; start returns early if this job is active, and stop
     * clears it so a later start launches a fresh loop.
     */
    private var job: Job? = null
    /**
     * Zero means not started; ping then reports the current time instead.
     */
    private var startedAt: Long = 0L
    private var page: String = "app"

    /** Sets the page reported in pings; null or blank falls back to "app". */
    fun setPage(p: String?) {
        page = p?.takeIf { it.isNotBlank() } ?: "app"
    }

    fun start(context: Context) {
        if (job?.isActive == true) return
        val appCtx = context.applicationContext
        val prefs = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The id is stored in private preferences and reused by later starts and process restarts;
        // only the first start generates a UUID, and apply saves it without blocking.
        val sessionId = prefs.getString(KEY_SESSION, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_SESSION, it).apply()
        }
        // Set before launch so the first ping already carries it.
        startedAt = System.currentTimeMillis()
        job = CoroutineScope(Dispatchers.IO).launch {
            // The first ping is sent at once; a slow request adds its duration to the 30-second
            // gap.
            while (isActive) {
                ping(appCtx, sessionId)
                delay(30_000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        startedAt = 0L
    }

    private fun ping(context: Context, sessionId: String) {
        // Any failure, such as no network, a timeout or an error response, is swallowed so the
        // loop keeps running; nothing is retried before the next tick.
        runCatching {
            val pm = context.packageManager
            // A null versionName becomes an empty string.
            val version = pm.getPackageInfo(context.packageName, 0).versionName ?: ""
            // trim drops the edge space when either part is empty.
            val device = "${Build.MANUFACTURER} ${Build.MODEL}".trim()
            val body = JSONObject().apply {
                put("type", "ping")
                put("src", "app")
                put("app", true)
                put("session_id", sessionId)
                put("started_at", if (startedAt > 0) startedAt else System.currentTimeMillis())
                put("page", page)
                put("title", "Expo Radio")
                put("referrer", "app://telvitec")
                put("platform", "Android")
                put("device", device)
                put("app_version", version)
                put("user_agent", "Expo Radio Android/$version ($device)")
                put("tz", TimeZone.getDefault().id)
            }.toString()

            val conn = (URL(ENDPOINT).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
            try {
                conn.outputStream.use { it.write(body.toByteArray()) }
                conn.inputStream.use { it.read() } // read the response to complete the request
            } finally {
                // Runs even if the write or read throws, so each ping releases its connection.
                conn.disconnect()
            }
        }
    }
}
