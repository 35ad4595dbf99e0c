/*
 * Sends a JSON listener ping by HTTP POST right after start and then every 60 seconds until stop,
 * from one coroutine on the IO dispatcher. start reuses a session id kept in shared preferences,
 * or creates and saves one, and records the start time. stop cancels the loop and clears that
 * time. Each ping reads startedAt, or the current time when it is zero, and absorbs every failure
 * so the loop keeps going.
 */
package com.telvitec.app.media

import android.content.Context
import android.os.Build
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONObject

// Heartbeat enviado al servidor cada minuto mientras la cadena propia
// ("own") esta sonando.
object ListenerHeartbeat {
    private const val ENDPOINT = "https://stats-host.example/radio-api/stats/listener-ping"
    private const val PREFS = "radio_geo"
    private const val KEY_SESSION = "session_id"

    private var job: Job? = null
    private var startedAt: Long = 0L

    fun start(context: Context) {
        // A second start while the loop is running returns here, so only one ping loop exists and
        // startedAt keeps its first value.
        if (job?.isActive == true) return
        val appCtx = context.applicationContext
        val prefs = appCtx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The id is generated and saved only when the preference is missing, so the same id is
        // sent across later sessions and app restarts.
        val sessionId = prefs.getString(KEY_SESSION, null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString(KEY_SESSION, it).apply() }
        startedAt = System.currentTimeMillis()
        // The first ping goes out at once. The delay then spaces later pings 60000 ms apart,
        // counted from the end of each ping, and the cancel in stop interrupts the delay.
        job = CoroutineScope(Dispatchers.IO).launch {
            while (isActive) {
                ping(appCtx, sessionId)
                delay(60_000)
            }
        }
    }

    fun stop() {
        job?.cancel()
        job = null
        startedAt = 0L
    }

    private fun ping(appCtx: Context, sessionId: String) {
        // Any exception in building the body or in the network exchange is caught here, so one
        // failed ping does not end the loop.
        runCatching {
            val pkgInfo = appCtx.packageManager.getPackageInfo(appCtx.packageName, 0)
            val body = JSONObject()
                .put("src", "app")
                .put("stream", "own")
                .put("session_id", sessionId)
                .put("started_at", if (startedAt > 0) startedAt else System.currentTimeMillis())
                .put("platform", "Android")
                .put("device", "${Build.MANUFACTURER} ${Build.MODEL}".trim())
                .put("app_version", pkgInfo.versionName ?: "")
                .put("tz", TimeZone.getDefault().id)
                .put("lang", Locale.getDefault().toString())
                .toString()
            val conn = (URL(ENDPOINT).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 10_000
                readTimeout = 10_000
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
            }
            try {
                // Kotlin encodes the body with UTF-8 by default, which matches the JSON content
                // type.
                conn.outputStream.use { it.write(body.toByteArray()) }
                // Reading the response makes the request complete; an HTTP error status throws
                // here, the connection is still released, and runCatching absorbs it.
                conn.inputStream.use { it.read() }
            } finally {
                conn.disconnect()
            }
        }
    }
}
