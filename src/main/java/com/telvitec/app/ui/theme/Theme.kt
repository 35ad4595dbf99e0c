package com.telvitec.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Only a dark scheme exists; roles not set here keep the darkColorScheme defaults.
 */
private val DarkColors: ColorScheme = darkColorScheme(
    primary = Mint,
    onPrimary = Black,
    secondary = Violet,
    onSecondary = White,
    background = Black,
    surface = DarkGray,
    outline = Gray
)

@Composable
fun TelviTecTheme(content: @Composable () -> Unit) {
    // Stock Typography, so text styles are Material 3 defaults.
    MaterialTheme(
        colorScheme = DarkColors,
        typography = Typography(),
        content = content
    )
}
