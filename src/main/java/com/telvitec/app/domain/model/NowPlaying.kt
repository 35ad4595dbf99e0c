/*
 * Immutable snapshot of the current broadcast: programs, the playing track, artwork and
 * preformatted timing text.
 */
package com.telvitec.app.domain.model

import android.graphics.Bitmap

/**
 * Every field has a default, so NowPlaying() builds an empty state with no program.
 */
data class NowPlaying(
    val program: RadioProgram? = null,
    val trackArtist: String = "",
    val trackTitle: String = "",
    val imageUrl: String? = null,
    val imageBitmap: Bitmap? = null,
    val schedule: String = "",
    val location: String = "",
    val next: RadioProgram? = null,
    val next3: List<RadioProgram> = emptyList(),
    val onAirElapsed: String = "",
    val onAirRemaining: String = "",
    val nextLabel: String = ""
)
