/*
 * Renders a scrollable dialog body for one radio program: title, an optional image card, artist,
 * location and schedule lines, bio, and links, each shown only when its value is non-blank or
 * non-empty. The bottom row pairs a like button and count with a close button that calls
 * onDismiss. Whether the program is liked comes from the shared RadioStateHolder.liked set,
 * collected as state, so the heart redraws once an id is added. A tap writes to that holder and to
 * RadioDataLoader.
 */
package com.telvitec.app.ui.components

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.telvitec.app.data.RadioDataLoader
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.cedoraFontFamily
import com.telvitec.app.ui.theme.Mint

/**
 * Content lambda for the close TextButton, typed as a RowScope extension because TextButton's
 * content slot requires that receiver.
 */
private val closeButtonContent: @Composable RowScope.() -> Unit = { Text("CLOSE") }

@OptIn(ExperimentalLayoutApi::class)
@Composable
internal fun ProgramDetailDialogContent(
    program: RadioProgram,
    links: List<Pair<String, String>>,
    context: Context,
    onDismiss: () -> Unit
) {
    // Padding comes after verticalScroll, so the 16dp inset sits inside the scrolled area and
    // moves with the content.
    Column(modifier = Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text(program.programName, fontWeight = FontWeight.Bold, fontFamily = cedoraFontFamily, style = MaterialTheme.typography.titleLarge)
        Spacer(Modifier.height(8.dp))

        // The card and its trailing spacer appear only when artistImage is non-null;
        // ProgramDetailImageContent draws the image from the program.
        if (program.artistImage != null) {
            Card(
                modifier = Modifier.fillMaxWidth().padding(end = 48.dp),
                shape = RoundedCornerShape(16.dp)
            ) {
                ProgramDetailImageContent(program)
            }
            Spacer(Modifier.height(8.dp))
        }

        if (program.artist.isNotBlank()) {
            Text("Artist: ${program.artist}", style = MaterialTheme.typography.bodyMedium)
        }
        // Blank parts are dropped before joining, so city "" and country "Peru" give "Peru", and
        // both blank gives "" and no Location line.
        val location = listOf(program.city, program.country).filter { it.isNotBlank() }.joinToString(", ")
        if (location.isNotBlank()) {
            Text("Location: $location", style = MaterialTheme.typography.bodyMedium)
        }
        if (program.hour.isNotBlank()) {
            // With hour "20:00" and endHour "22:00" this shows "Schedule: 20:00 - 22:00"; a blank
            // endHour leaves "Schedule: 20:00".
            Text("Schedule: ${program.hour}${if (program.endHour.isNotBlank()) " - ${program.endHour}" else ""}", style = MaterialTheme.typography.bodyMedium)
        }
        if (program.bio.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            Text(program.bio, style = MaterialTheme.typography.bodySmall)
        }
        if (links.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                content = { with(ProgramLinksContent(links, context)) { invoke() } }
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            val liked by RadioStateHolder.liked.collectAsState()
            // liked is a set of program ids; membership decides both the icon style and whether a
            // tap is ignored.
            val isLiked = program.id in liked
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A program is counted once: the id is marked in local state first, so isLiked
                // turns true and later taps do nothing, and then the loader counts the like.
                IconButton(onClick = {
                    if (program.id !in RadioStateHolder.liked.value) {
                        RadioStateHolder.markLiked(program.id)
                        RadioDataLoader.incrementLike(program.id)
                    }
                }) {
                    ProgramLikeIcon(isLiked)
                }
                // The count is read from the program passed in, so this tap does not change the
                // number shown here.
                Text(program.likes.toString(), style = MaterialTheme.typography.labelSmall, color = Mint)
            }
            TextButton(onClick = onDismiss, content = closeButtonContent)
        }
    }
}
