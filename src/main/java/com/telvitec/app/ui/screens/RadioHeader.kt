/*
 * Draws the radio header row: a logo on the left, then the title and brand line filling the
 * middle, then a round play/pause button on the right. The caller owns all four state holders, so
 * the shrunk title size and the measured title width live outside this composable. Playback is
 * toggled through RadioStateHolder.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitec.app.R
import com.telvitec.app.ui.components.BrandText
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.Mint
import com.telvitec.app.util.RadioStreams

@Composable
fun LazyItemScope.RadioHeader(
    expoFontSize: MutableState<TextUnit>,
    expoWidthPx: MutableState<Int>,
    isLoading: State<Boolean>,
    isPlaying: State<Boolean>
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
        Image(
            painter = painterResource(R.drawable.expologo),
            contentDescription = "Expo Radio",
            modifier = Modifier.height(46.dp)
        )
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the column only the width left between the logo and the button, and
        // that bounded width is what lets the title report overflow.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top
        ) {
            // With softWrap off and one line, overflow can only be horizontal. Each shrink writes
            // state, which recomposes and lays out again. For example, starting at 20sp and
            // overflowing at 20sp and 19sp, the title settles at 18sp; otherwise it stops at 14sp
            // and ellipsizes. The size never grows back.
            Text(
                text = "EXPO RADIO",
                style = MaterialTheme.typography.headlineMedium,
                fontSize = expoFontSize.value,
                fontWeight = FontWeight.Bold,
                color = Color.White,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                // Shrink the title one sp at a time until it fits, but not below 14sp
                onTextLayout = { layout ->
                    if (layout.hasVisualOverflow && expoFontSize.value > 14.sp)
                        expoFontSize.value = (expoFontSize.value.value - 1).sp
                },
                modifier = Modifier.onSizeChanged { expoWidthPx.value = it.width }
            )
            BrandText(MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // A 26dp corner radius on a 52dp box makes a full circle.
        Box(
            Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(Mint),
            contentAlignment = Alignment.Center
        ) {
            // While isLoading is true the button is disabled, so taps do not toggle the stream
            // mid-load.
            IconButton(
                onClick = { RadioStateHolder.toggle(RadioStreams.ACTIVE_STREAM) },
                enabled = !isLoading.value
            ) {
                // The icon follows isPlaying, not the click, so it changes only when the playback
                // state changes.
                RadioPlayIcon(isPlaying = isPlaying.value)
            }
        }
    }
}
