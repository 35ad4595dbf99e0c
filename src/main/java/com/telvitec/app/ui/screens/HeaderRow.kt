/*
 * Draws one top row with a fixed zone label, the clock text supplied by the caller, the build
 * version, and a LIVE badge pushed to the far end. The badge reads isPlaying twice, once for its
 * background color and once to add the pulse modifier. Because of this, the color and the
 * animation switch together when playback starts or stops.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.telvitec.app.BuildConfig
import com.telvitec.app.ui.components.pulse
import com.telvitec.app.ui.theme.Mint
import com.telvitec.app.ui.theme.OnAirRed

@Composable
internal fun HeaderRow(clock: String, isPlaying: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this label is capped at 180dp and ellipsized, so a long label shrinks before the
        // clock and version lose their space.
        Text(
            text = "\uD83C\uDDE6\uD83C\uDDF7 (ART · UTC-3)",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.widthIn(max = 180.dp)
        )
        // The clock string is shown as given, and this row does no time formatting.
        Text(
            text = clock,
            style = MaterialTheme.typography.labelLarge,
            color = Mint,
            maxLines = 1,
            softWrap = false
        )
        Text(
            text = "v${BuildConfig.VERSION_NAME}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            softWrap = false
        )
        // This weighted spacer takes up the leftover width and pushes the badge to the end edge.
        Spacer(Modifier.weight(1f))
        // Modifier order matters here. The end padding sits outside the colored background, the
        // inner padding sits inside it, and pulse is chained last, after that inner padding.
        Box(
            modifier = Modifier
                .padding(end = 8.dp)
                .background(
                    if (isPlaying) OnAirRed else MaterialTheme.colorScheme.surfaceVariant,
                    RoundedCornerShape(4.dp)
                )
                .padding(horizontal = 8.dp, vertical = 2.dp)
                .then(if (isPlaying) Modifier.pulse() else Modifier)
        ) {
            Text(
                text = "LIVE",
                style = MaterialTheme.typography.labelMedium,
                color = Color.White,
                maxLines = 1,
                softWrap = false
            )
        }
    }
}
