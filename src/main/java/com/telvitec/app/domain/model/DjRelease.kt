package com.telvitec.app.domain.model

/**
 * Only id is required; text fields default to empty.
 */
data class DjRelease(
    val id: String,
    val title: String = "",
    val artist: String = "",
    val djSlug: String = "",
    val coverUrl: String = "",
    val genre: String = "",
    val bpm: String = "",
    val label: String = "",
    val trackCount: Int = 0,
    val catalogNumber: String = "",
    val beatport: String = ""
)
