/*
 * Draws a heart icon that follows the liked flag: a filled heart in a fixed ARGB colour when
 * liked, and an outlined heart tinted with the theme's Mint when not.
 */
package com.telvitec.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.telvitec.app.ui.theme.Mint

private class LikeIconContent(
    private val liked: Boolean,
) {
    @Composable
    operator fun invoke() {
        // The content description stays "Like" in both states, so accessibility services read the
        // same label whether or not the item is liked.
        Icon(
            imageVector = if (liked) Icons.Filled.Favorite
            else Icons.Outlined.FavoriteBorder,
            contentDescription = "Like",
            tint = if (liked) Color(0xFFFF4D6D) else Mint
        )
    }
}
