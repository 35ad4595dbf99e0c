/*
 * Hosts an ExoPlayer behind a MediaSession so that controllers can drive playback from a
 * background service, and retries playback after player errors with a growing delay. onCreate
 * builds the player and the session. The listener counts retries and resets the count to zero
 * whenever the player reaches READY. onTaskRemoved stops playback and the service, and onDestroy
 * drops pending retries before releasing the session and the player.
 */
package com.telvitec.app.media

import android.content.Intent
import android.os.Handler
import android.os.Looper
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService

/**
 * MediaSessionService: sirve el audio en background a traves de un
 * MediaSession, reintentando la reproduccion tras errores.
 */
class RadioMediaService : MediaSessionService() {

    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null

    private val handler = Handler(Looper.getMainLooper())
    private var retryAttempts = 0

    companion object {
        private const val MAX_RETRIES = 5
        private const val RETRY_BASE_MS = 2000L
    }

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            // READY confirma que el play funciono — reseteamos el contador
            if (playbackState == Player.STATE_READY) retryAttempts = 0
        }

        override fun onPlayerError(error: PlaybackException) {
            val p = player ?: return
            if (!p.playWhenReady) return // pausa intencional — no reintentamos
            if (retryAttempts >= MAX_RETRIES) return

            // The count goes up before the retry is scheduled, so the delay grows linearly:
            // attempts 1 to 5 wait 2000, 4000, 6000, 8000 and 10000 ms. A sixth error is ignored
            // until READY resets the count.
            retryAttempts++
            handler.postDelayed({
                // The retry reads player again when it runs instead of using p, so if the field
                // has been cleared by then, it does nothing.
                player?.apply {
                    prepare()
                    play()
                }
            }, RETRY_BASE_MS * retryAttempts)
        }
    }

    override fun onCreate() {
        super.onCreate()
        val exo = ExoPlayer.Builder(this)
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(C.USAGE_MEDIA)
                    .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                    .build(),
                /* handleAudioFocus = */ true
            )
            .setHandleAudioBecomingNoisy(true) // pausa al desconectar audifonos/BT
            .build()
            .also { it.addListener(playerListener) }
        player = exo
        mediaSession = MediaSession.Builder(this, exo).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? =
        mediaSession

    // Al cerrar la app desde recientes, parar la musica y matar el servicio.
    override fun onTaskRemoved(rootIntent: Intent?) {
        player?.apply {
            stop()
            clearMediaItems()
        }
        stopSelf()
    }

    override fun onDestroy() {
        // Removing every posted callback first keeps a pending retry from calling prepare on a
        // released player.
        handler.removeCallbacksAndMessages(null)
        player?.removeListener(playerListener)
        // The session is released before the player it wraps.
        mediaSession?.release()
        player?.release()
        mediaSession = null
        player = null
        super.onDestroy()
    }
}
