package com.telvitec.app.media

import android.content.ComponentName
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Punto de contacto para controlar el reproductor. Usa un MediaController
 * remoto hacia RadioMediaService y expone flujos de estado para la UI.
 */
object RadioPlayerManager {
    // ── Red (una por app) ─────────────────────────────────────────
    private var networkCallbackRegistered = false

    private var controller: MediaController? = null
    private var building = false
    private var pendingUrl: String? = null

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    enum class ConnectionState { Idle, Connected, Connecting, Reconnecting, Disconnected, Error }
    private val _connectionState = MutableStateFlow(ConnectionState.Idle)
    val connectionState: StateFlow<ConnectionState> = _connectionState.asStateFlow()

    // ── Volumen (local, independiente del volumen del sistema) ────
    // Se aplica 0.7 al controller desde la primera conexión.
    private val _volume = MutableStateFlow(0.7f)
    val volume: StateFlow<Float> = _volume.asStateFlow()

    fun setVolume(v: Float) {
        // Out-of-range input is clamped, for example 1.3 becomes 1.0. The value is kept even
        // without a controller and is applied when one connects.
        _volume.value = v.coerceIn(0f, 1f)
        controller?.volume = _volume.value
    }

    /** No bloquea; se conecta en segundo plano. */
    fun init(context: Context) {
        // Repeat calls are cheap. The network callback is registered at most once, and a
        // controller is built only while none exists.
        if (controller != null && networkCallbackRegistered) return
        val appContext = context.applicationContext

        // Red — una vez por app entera, no depende del controller
        if (!networkCallbackRegistered) {
            val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            connectivityManager.registerNetworkCallback(
                NetworkRequest.Builder()
                    .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .build(),
                object : ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {
                        // Network callbacks arrive off the main thread. They are posted to it so
                        // that state and the controller are only touched there.
                        ContextCompat.getMainExecutor(appContext).execute {
                            controller?.let { c ->
                                // Reanudar si se quería reproducir y no está sonando.
                                val shouldReconnect = _isPlaying.value || c.playWhenReady
                                if (shouldReconnect && !c.isPlaying) {
                                    _connectionState.value = ConnectionState.Reconnecting
                                    c.prepare()
                                    c.play()
                                }
                            }
                        }
                    }

                    override fun onLost(network: Network) {
                        ContextCompat.getMainExecutor(appContext).execute {
                            // This only changes the shown state. Restarting playback is left to
                            // onAvailable.
                            if (_isPlaying.value) {
                                _connectionState.value = ConnectionState.Reconnecting
                            }
                        }
                    }
                })
            networkCallbackRegistered = true
        }

        // Controller — solo si se perdió (o nunca se conectó) y no hay uno en camino
        if (controller != null || building) return
        val token = SessionToken(
            appContext,
            ComponentName(appContext, RadioMediaService::class.java)
        )
        // If the build fails, controller stays null and the next init call tries again.
        building = true
        val future = MediaController.Builder(appContext, token).buildAsync()
        future.addListener({
            building = false
            try {
                val c = future.get()
                controller = c
                c.volume = _volume.value
                c.addListener(object : Player.Listener {
                    override fun onIsPlayingChanged(playing: Boolean) {
                        _isPlaying.value = playing
                        if (playing) {
                            _connectionState.value = ConnectionState.Connected
                            // Heartbeat de oyentes mientras suena.
                            ListenerHeartbeat.start(appContext)
                        } else {
                            // A pause, a stop or a buffering stall ends the heartbeat. start()
                            // does nothing if a loop is already running.
                            ListenerHeartbeat.stop()
                        }
                    }

                    override fun onPlaybackStateChanged(state: Int) {
                        _isLoading.value = (state == Player.STATE_BUFFERING)
                        _connectionState.value = when (state) {
                            Player.STATE_BUFFERING -> ConnectionState.Connecting
                            // READY while not playing (paused) is shown as Idle.
                            Player.STATE_READY -> if (_isPlaying.value) ConnectionState.Connected else ConnectionState.Idle
                            Player.STATE_IDLE -> ConnectionState.Idle
                            else -> _connectionState.value
                        }
                    }

                    override fun onPlayerError(error: PlaybackException) {
                        _connectionState.value = ConnectionState.Reconnecting
                    }
                })
                // Only the latest URL requested before connection is kept. It is played once and
                // then cleared.
                pendingUrl?.let {
                    pendingUrl = null
                    play(it)
                }
            } catch (_: Exception) {
                // A tap made before connection is dropped and shown as an error.
                pendingUrl?.let {
                    pendingUrl = null
                    _isPlaying.value = false
                    _connectionState.value = ConnectionState.Error
                }
            }
        }, ContextCompat.getMainExecutor(appContext))
    }

    fun toggle(url: String) {
        val c = controller
        if (c == null) {
            // Controller aun no conectado: se guarda la URL para reproducirla al conectar.
            pendingUrl = url
            // The flags are set right away so the UI shows playing/connecting before the
            // controller exists.
            _isPlaying.value = true
            _connectionState.value = ConnectionState.Connecting
            return
        }
        // isPlaying is false while buffering, so a tap while the UI shows playing and the player
        // buffers toward play pauses too.
        if (c.isPlaying || (_isPlaying.value && c.playWhenReady && c.playbackState == Player.STATE_BUFFERING)) {
            c.pause()
            _isPlaying.value = false
            // Pausar no resetea a Idle.
        } else {
            _connectionState.value = ConnectionState.Connecting
            play(url)
            _isPlaying.value = true
        }
    }

    /** Detiene el stream y limpia los items del reproductor. */
    fun stop() {
        controller?.pause()
        controller?.stop()
        // With the items cleared, the next play takes the branch that sets a fresh item.
        controller?.clearMediaItems()
        ListenerHeartbeat.stop()
        _isPlaying.value = false
        _isLoading.value = false
        _connectionState.value = ConnectionState.Idle
    }

    private fun play(url: String) {
        // Without a controller nothing happens here; toggle stores the URL as pending instead.
        val c = controller ?: return
        _connectionState.value = ConnectionState.Connecting

        // Si es una URL nueva, se reemplaza el item antes de reproducir.
        if (c.currentMediaItem != null) {
            val currentUrl = c.mediaMetadata.extras?.get("url")
            if (currentUrl != url) {
                c.setMediaItem(MediaItem.fromUri(url))
                c.prepare()
            }
        } else {
            c.setMediaItem(MediaItem.fromUri(url))
            c.prepare()
        }
        c.play()
    }
}
