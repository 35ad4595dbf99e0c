/*
 * Station display settings where every field has a default; logo and both description fields
 * default to null.
 */
package com.telvitec.app.domain.model

data class RadioSettings(
    val title: String = "EXPO RADIO",
    val status: String = "LIVE",
    val streamUrl: String = "http://radio.stream.example/live",
    val logo: String? = null,
    val description: String? = null,
    val descriptionColor: String? = null
)
