/*
 * Wraps app content in a MaterialTheme whose colors are always the fixed dark scheme below,
 * whatever the system setting, with Material's default typography. The Cedora family is not wired
 * into that typography, so text uses it only where a composable sets it directly.
 */
package com.telvitec.app.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import com.telvitec.app.R

/**
 * Roles not listed here, such as error or onBackground, keep darkColorScheme's defaults.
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

/** The Cedora cuts shipped in res/font, for titles that use the brand face. */
val cedoraFontFamily = FontFamily(
    Font(R.font.cedora_regularstd, FontWeight.Normal),
    Font(R.font.cedora_boldstd, FontWeight.Bold),
    Font(R.font.cedora_regularitalicstd, FontWeight.Normal, FontStyle.Italic),
    Font(R.font.cedora_bolditalicstd, FontWeight.Bold, FontStyle.Italic)
)

@Composable
fun TelviTecTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = DarkColors,
        typography = Typography(),
        content = content
    )
}
