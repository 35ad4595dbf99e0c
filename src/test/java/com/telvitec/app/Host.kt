package com.telvitec.app

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.media.RadioMediaService
import com.telvitec.app.media.RadioPlayerManager
import com.telvitec.app.ui.state.RadioStateHolder
import java.io.File
import java.net.HttpURLConnection
import java.net.Socket
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.flow.MutableStateFlow
import org.json.JSONObject
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

/**
 * The host's part under Robolectric, which stands in for the phone: the stand-ins of stubs/ run
 * fresh from their seed for each test, RadioMediaService is bound when the app's MediaController
 * asks for it, and HttpURLConnection accepts PATCH as Android's does.
 */
class HostRule : ExternalResource() {
    private var stubs: Process? = null
    var service: ServiceController<RadioMediaService>? = null

    override fun before() {
        allowPatch()
        // The state holder outlives a test, as the process would; start each test from empty.
        RadioStateHolder.publishPrograms(emptyList())
        RadioStateHolder.publishNow(NowPlaying())
        @Suppress("UNCHECKED_CAST")
        val liked = RadioStateHolder::class.java.getDeclaredField("_liked").apply { isAccessible = true }
            .get(RadioStateHolder) as MutableStateFlow<Set<String>>
        liked.value = emptySet()
        File("target").mkdirs()
        stubs = ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.appendTo(File("target/stubs.log"))).start()
        val deadline = System.currentTimeMillis() + 10_000
        while (runCatching { Socket("127.0.0.1", 443).close() }.isFailure) {
            check(System.currentTimeMillis() < deadline && stubs!!.isAlive) { "stubs did not start; see target/stubs.log" }
            Thread.sleep(50)
        }
        // Android binds the service for the controller; Robolectric needs its binder handed in.
        val app = ApplicationProvider.getApplicationContext<Application>()
        val sc = Robolectric.buildService(RadioMediaService::class.java).create().also { service = it }
        val intent = Intent(MediaSessionService.SERVICE_INTERFACE).setClassName(app, RadioMediaService::class.java.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            intent, ComponentName(app, RadioMediaService::class.java), sc.get().onBind(intent))
    }

    override fun after() {
        // The player manager is process-wide, as on a phone; a new test is a new process there.
        RadioPlayerManager.stop()
        // A build still on its way dies with the test's looper, so its flag is cleared as well.
        RadioPlayerManager::class.java.getDeclaredField("controller").apply { isAccessible = true }.set(null, null)
        RadioPlayerManager::class.java.getDeclaredField("building").apply { isAccessible = true }.set(null, false)
        service?.destroy()
        stubs?.destroy()
        stubs?.waitFor()
    }

    /** Runs the main looper, and with it Robolectric's clock, until the condition holds. */
    fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
    }

    /** A private field of the running RadioMediaService, such as its player. */
    fun <T> serviceField(name: String): T {
        val instance = service!!.get()
        @Suppress("UNCHECKED_CAST")
        return RadioMediaService::class.java.getDeclaredField(name).apply { isAccessible = true }.get(instance) as T
    }

    /** Reads the stand-ins' state, e.g. a record or the ping log. */
    fun get(url: String): JSONObject = JSONObject(URL(url).readText())

    fun send(method: String, url: String, body: JSONObject): JSONObject {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.requestMethod = method
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.toString().toByteArray()) }
        return JSONObject(conn.inputStream.reader().readText())
    }

    companion object {
        const val API = "https://radiohub.example/api/collections"

        /** The JDK refuses PATCH, which Android's HttpURLConnection sends. */
        fun allowPatch() {
            val field = HttpURLConnection::class.java.getDeclaredField("methods").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST") val methods = field.get(null) as Array<String>
            if ("PATCH" !in methods) methods[methods.indexOf("TRACE")] = "PATCH"
        }
    }
}
