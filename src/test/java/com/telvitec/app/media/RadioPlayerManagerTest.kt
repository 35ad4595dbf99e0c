/*
 * Checks RadioPlayerManager before and after its media controller connects. The first test queues
 * a volume and a toggle before init, then reads the service's player through HostRule to see both
 * applied. The second records every connectionState value to check the order of states on a stream
 * that fails.
 */
package com.telvitec.app.media

import android.app.Application
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.telvitec.app.HostRule
import com.telvitec.app.util.RadioStreams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RadioPlayerManagerTest {
    @get:Rule val host = HostRule()
    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun toggleBeforeTheControllerConnectsPlaysOnceConnected() {
        // setVolume clamps to 0..1: 1.3 becomes 1 and -0.5 becomes 0.
        RadioPlayerManager.setVolume(1.3f)
        assertEquals(1f, RadioPlayerManager.volume.value)
        RadioPlayerManager.setVolume(-0.5f)
        assertEquals(0f, RadioPlayerManager.volume.value)
        RadioPlayerManager.setVolume(0.4f)
        // Before init, toggle already sets isPlaying and reports Connecting, though nothing can
        // play yet.
        RadioPlayerManager.toggle(RadioStreams.ACTIVE_STREAM)
        assertTrue(RadioPlayerManager.isPlaying.value)
        assertEquals(RadioPlayerManager.ConnectionState.Connecting, RadioPlayerManager.connectionState.value)

        RadioPlayerManager.init(app)
        val player = host.serviceField<ExoPlayer>("player")
        host.idleUntil { player.isPlaying }
        assertEquals(RadioStreams.ACTIVE_STREAM, player.currentMediaItem?.localConfiguration?.uri.toString())
        // The 0.4 volume set before the controller existed must reach the player once it connects.
        assertEquals(0.4f, player.volume, 0.001f)
        host.idleUntil { RadioPlayerManager.connectionState.value == RadioPlayerManager.ConnectionState.Connected }
    }

    @Test
    fun aFailingStreamShowsReconnecting() {
        val states = mutableListOf<RadioPlayerManager.ConnectionState>()
        // With Dispatchers.Unconfined, collect starts in this thread at once, so the current state
        // is recorded before init and each later emission is appended without waiting for a
        // dispatcher.
        val watch = CoroutineScope(Dispatchers.Unconfined).launch { RadioPlayerManager.connectionState.collect { states += it } }
        RadioPlayerManager.init(app)
        // Waiting for init to settle first means the states that follow come from the toggle.
        host.idleUntil { RadioPlayerManager.isPlaying.value.not() && states.isNotEmpty() }
        RadioPlayerManager.toggle("https://stream.example/missing")
        host.idleUntil { RadioPlayerManager.ConnectionState.Reconnecting in states }
        watch.cancel()
        // The state just before the first Reconnecting must be Connecting.
        assertEquals(RadioPlayerManager.ConnectionState.Connecting, states[states.indexOf(RadioPlayerManager.ConnectionState.Reconnecting) - 1])
    }
}
