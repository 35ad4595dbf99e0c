package com.telvitec.app.domain.model

/**
 * Only id is required; text fields default to empty.
 */
data class EventItem(
    val id: String,
    val title: String = "",
    val eventDate: String = "",
    val eventTime: String = "",
    val city: String = "",
    val country: String = "",
    val flyer: String = "",
    val description: String = ""
)
