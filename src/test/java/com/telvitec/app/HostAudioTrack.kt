package com.telvitec.app

import android.media.AudioTrack
import android.os.SystemClock
import java.nio.ByteBuffer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAudioTrack

/**
 * The host's sound card: Robolectric's AudioTrack counts every written byte as played at once, so
 * ExoPlayer's position races ahead of the clock and playback can stall in buffering with a full
 * buffer. Here, as on a phone, the head moves with the clock from play() and the track holds one
 * buffer. Registered in robolectric.properties.
 */
@Implements(AudioTrack::class)
class HostAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var playingSince = -1L

    @Implementation
    override fun play() {
        super.play()
        if (playingSince < 0) playingSince = SystemClock.uptimeMillis()
    }

    @Implementation
    override fun flush() {
        super.flush()
        playingSince = -1L
    }

    @Implementation
    override fun getPlaybackHeadPosition(): Int {
        val written = super.getPlaybackHeadPosition()
        if (playingSince < 0) return 0
        return minOf(written.toLong(), (SystemClock.uptimeMillis() - playingSince) * track.sampleRate / 1000).toInt()
    }

    private fun room(size: Int): Int {
        val queued = super.getPlaybackHeadPosition() - getPlaybackHeadPosition()
        return minOf(size, (native_get_buffer_size_frames() - queued).coerceAtLeast(0) * track.format.frameSizeInBytes)
    }

    @Implementation
    override fun native_write_native_bytes(audioData: ByteBuffer, positionInBytes: Int, sizeInBytes: Int, format: Int, blocking: Boolean): Int =
        room(sizeInBytes).let { if (it == 0) 0 else super.native_write_native_bytes(audioData, positionInBytes, it, format, blocking) }
}
