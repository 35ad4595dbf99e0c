/*
 * Drives the service's ExoPlayer at an unreachable URL and checks its retry policy by timing
 * player events. idle advances the main looper in 50 ms steps, and the listener stamps events with
 * SystemClock.uptimeMillis, which follows that simulated clock.
 */
package com.telvitec.app.media

import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.telvitec.app.HostRule
import com.telvitec.app.util.RadioStreams
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadioMediaServiceTest {
    @get:Rule val host = HostRule()

    /**
     * Runs clockMs / 50 steps, e.g. 120_000 gives 2400, stopping early once until holds; the 2 ms
     * real sleep gives loader threads time to report between steps.
     */
    private fun idle(clockMs: Long, until: () -> Boolean = { false }) {
        repeat((clockMs / 50).toInt()) {
            if (until()) return
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    @Test
    fun retriesWithAGrowingDelayUpToTheLimitAndResetsWhenReady() {
        val player = host.serviceField<ExoPlayer>("player")
        val starts = mutableListOf<Long>()
        val errors = mutableListOf<Long>()
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                if (state == Player.STATE_BUFFERING) starts += SystemClock.uptimeMillis()
            }

            override fun onPlayerError(error: PlaybackException) {
                errors += SystemClock.uptimeMillis()
            }
        })
        player.setMediaItem(MediaItem.fromUri("https://stream.example/missing"))
        player.prepare()
        player.play()
        // Waits for the sixth error, then 15 s more, so that a seventh attempt would show up in
        // starts.
        idle(120_000) { errors.size == 6 }
        idle(15_000)
        // The first try, then five retries 2 s, 4 s, ... 10 s after each failure, then no more.
        assertEquals(6, starts.size)
        // Pairs each retry's start with the error before it; retry i must follow within 2000·i to
        // 2000·i + 100 ms, e.g. the third within 6000 to 6100 ms.
        val gaps = starts.drop(1).zip(errors) { start, error -> start - error }
        gaps.forEachIndexed { i, gap -> assertTrue("retry ${i + 1} after $gap ms", gap in 2000L * (i + 1)..2000L * (i + 1) + 100) }
        assertEquals(5, host.serviceField<Int>("retryAttempts"))

        // Reaching STATE_READY on a playable stream must set retryAttempts back to 0.
        player.setMediaItem(MediaItem.fromUri(RadioStreams.ACTIVE_STREAM))
        player.prepare()
        idle(20_000) { player.playbackState == Player.STATE_READY }
        assertEquals(0, host.serviceField<Int>("retryAttempts"))
    }
}
