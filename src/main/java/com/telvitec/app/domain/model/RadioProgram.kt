/*
 * Describes one scheduled radio program and its artist; only id and programName must be given.
 */
package com.telvitec.app.domain.model

/**
 * Text fields default to empty strings, but the image and link fields default to null, so a
 * missing link is null rather than blank; likes starts at 0.
 */
data class RadioProgram(
    val id: String,
    val programName: String,
    val artist: String = "",
    val artistImage: String? = null,
    val day: String = "",
    val hour: String = "",
    val endHour: String = "",
    val city: String = "",
    val country: String = "",
    val bio: String = "",
    val filler: Boolean = false,
    val likes: Int = 0,
    val website: String? = null,
    val instagram: String? = null,
    val facebook: String? = null,
    val spotify: String? = null,
    val soundcloud: String? = null,
    val youtube: String? = null,
    val beatport: String? = null,
    val mixcloud: String? = null,
    val booking: String? = null
)
