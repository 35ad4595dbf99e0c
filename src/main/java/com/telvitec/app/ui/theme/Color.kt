/*
 * Fixed ARGB palette, every value fully opaque (alpha FF); the dark scheme in Theme.kt draws its
 * primary, background and surface colors from here.
 */
package com.telvitec.app.ui.theme

import androidx.compose.ui.graphics.Color

val Mint = Color(0xFF38FFC3)
val MintBright = Color(0xFF1DF9C0)
val Gold = Color(0xFFFFD700)
val OnAirRed = Color(0xFFFF3B3B)     // Rojo de EN VIVO
val CulturePurple = Color(0xFF7A6CF6)
val Violet = Color(0xFF3E2EF0)

val White = Color(0xFFFFFFFF)
val Black = Color(0xFF0B0B0D)
val DarkGray = Color(0xFF11131A)
val Gray = Color(0xFFA5A5AF)
