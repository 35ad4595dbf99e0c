/*
 * DJ profile record in which only id and name are required; other fields default to empty, null or
 * false.
 */
package com.telvitec.app.domain.model

data class PremiumDj(
    val id: String,
    val name: String,
    val slug: String = "",
    val image: String? = null,
    val musicStyle: String = "",
    val city: String = "",
    val country: String = "",
    val premium: Boolean = false
)
