/*
 * Radio banner record holding images, services, address, social links and contact text; only id
 * and title are required, and the rest default to empty or null.
 */
package com.telvitec.app.domain.model

data class RadioBanner(
    val id: String,
    val title: String,
    val image: String? = null,
    val logo: String? = null,
    val services: String = "",
    val address: String = "",
    val socialFacebook: String = "",
    val socialInstagram: String = "",
    val socialWebsite: String = "",
    val socialWhatsapp: String = "",
    val contactInfo: String = ""
)
