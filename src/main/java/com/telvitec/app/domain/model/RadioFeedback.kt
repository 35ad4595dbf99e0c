/*
 * Holds one listener feedback message, linked to a program by programId; every field except id has
 * a default, and visible defaults to true.
 */
package com.telvitec.app.domain.model

data class RadioFeedback(
    val id: String,
    val programId: String = "",
    val authorName: String = "",
    val social: String = "",        // social handle
    val city: String = "",          // Ciudad
    val country: String = "",       // País
    val message: String = "",
    val visible: Boolean = true,
    val created: String = ""
)
