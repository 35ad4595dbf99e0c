/*
 * Renders a compact radio mini player bar driven entirely by shared state flows: it collects
 * now-playing metadata and the playing and loading flags from RadioStateHolder, plus volume from
 * RadioPlayerManager, and recomposes whenever any of them emits. Artwork, title and subtitle come
 * from the current track, with the program and fixed texts as fallbacks. The circular button hands
 * playback toggling of the active stream to RadioStateHolder. The slider sends each change to
 * RadioPlayerManager.setVolume but always displays whatever the volume flow emits.
 */
package com.telvitec.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitec.app.R
import com.telvitec.app.media.RadioPlayerManager
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.Mint
import com.telvitec.app.util.RadioStreams

@Composable
fun MiniPlayerBar(modifier: Modifier = Modifier) {
    // Reading these through property delegation means each read subscribes this composable, so a
    // new emission recomposes the bar.
    val nowPlaying by RadioStateHolder.nowPlaying.collectAsState()
    val playing by RadioStateHolder.isPlaying.collectAsState()
    val loading by RadioStateHolder.isLoading.collectAsState()
    val volume by RadioPlayerManager.volume.collectAsState()

    // Fallback order is track title, then program name, then fixed text; with a blank trackTitle
    // and a null program the bar shows "Solo buena música". A blank programName is not skipped and
    // would show as empty.
    val title = nowPlaying.trackTitle.ifBlank { nowPlaying.program?.programName ?: "Solo buena música" }
    // Unlike the title, a blank program artist is filtered by takeIf, so an artist of "" still
    // falls through to "Sample Station".
    val artistOrHost = nowPlaying.trackArtist.ifBlank {
        nowPlaying.program?.artist?.takeIf { it.isNotBlank() } ?: "Sample Station"
    }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(Color(0xFF1A1A2E))
            .padding(horizontal = 10.dp, vertical = 8.dp),
        contentAlignment = Alignment.TopStart
    ) {

        // FILA PRINCIPAL DEL MINIPLAYER
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {

            // A bitmap already held in state takes priority over the URL. The !! is needed because
            // the compiler cannot smart-cast another object's property, even right after this null
            // check.
            if (nowPlaying.imageBitmap != null) {
                Image(
                    bitmap = nowPlaying.imageBitmap!!.asImageBitmap(),
                    contentDescription = title,
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp))
                )
            } else {
                // When imageUrl is null the bundled drawable is passed instead, so Coil always
                // receives a model to load.
                AsyncImage(
                    model = nowPlaying.imageUrl ?: R.drawable.expologo,
                    contentDescription = title,
                    modifier = Modifier.size(44.dp).clip(RoundedCornerShape(8.dp))
                )
            }

            Spacer(Modifier.width(8.dp))

            // weight(1f) gives the text only the width left after the fixed-size artwork, button
            // and slider, so long titles are cut to one line instead of pushing the controls out.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = title,
                    color = Color.White,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    style = MaterialTheme.typography.bodyMedium
                )
                Text(
                    text = artistOrHost,
                    color = Mint,
                    maxLines = 1,
                    style = MaterialTheme.typography.labelSmall
                )
            }

            // The spinner appears next to the button rather than replacing it, so playback can
            // still be toggled while loading.
            if (loading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Mint,
                    strokeWidth = 2.dp
                )
                Spacer(Modifier.width(6.dp))
            }

            // BOTÓN CIRCULAR
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(Mint),
                contentAlignment = Alignment.Center
            ) {
                // Deciding between play and stop is left to RadioStateHolder; the icon follows the
                // playing flow, not this click.
                IconButton(onClick = {
                    RadioStateHolder.toggle(RadioStreams.ACTIVE_STREAM)
                }) {
                    Icon(
                        imageVector = if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                        contentDescription = if (playing) "Pause" else "Play",
                        modifier = Modifier.size(28.dp),
                        tint = Color(0xFF08090D)
                    )
                }
            }

            Spacer(Modifier.width(6.dp))

            // Slider uses its default 0f..1f range, so volume must stay within it. Every drag step
            // calls setVolume, and the thumb only moves if that updates the volume flow.
            Slider(
                value = volume,
                onValueChange = { RadioPlayerManager.setVolume(it) },
                modifier = Modifier.width(70.dp).height(20.dp),
                colors = SliderDefaults.colors(
                    thumbColor = Mint,
                    activeTrackColor = Mint,
                    inactiveTrackColor = Mint.copy(alpha = 0.25f)
                )
            )
        }
    }
}
