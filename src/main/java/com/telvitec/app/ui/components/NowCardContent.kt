/*
 * Renders the body of the now-playing card inside a parent column, in one of two layouts. When
 * showNext is true and an upcoming item exists, it shows a compact row with the next item's
 * thumbnail and details. Otherwise it shows the current track, falling back to details of the
 * current program. The function only reads showNext, so its owner decides which layout appears,
 * and reading the value here makes the card recompose when it changes.
 */
package com.telvitec.app.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.ui.theme.Mint

@Composable
internal fun ColumnScope.NowCardContent(
    now: NowPlaying,
    showNext: MutableState<Boolean>,
) {
  // Both conditions are needed: if showNext is true but there is no next item, the card stays on
  // the now-playing layout instead of showing an empty row.
  val compact = showNext.value && now.next != null
  if (compact) {
    // versión compacta (siguiente)
    val next = now.next
    Row(
      modifier = Modifier.padding(8.dp),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // The thumbnail address is built from the item's id and its image file name, and without
      // artistImage the model is null. The requested 200x267 thumbnail is close to the 0.75
      // width-to-height ratio set below (200 / 267 ≈ 0.749).
      val imageUrl = next.artistImage?.let {
        "https://files.example/api/files/pbc_932572383/${next.id}/$it?thumb=200x267"
      }

      AsyncImage(
        model = imageUrl,
        contentDescription = next.programName,
        modifier = Modifier
          .width(60.dp)
          .aspectRatio(0.75f)
          .clip(RoundedCornerShape(8.dp)),
        contentScale = ContentScale.Crop
      )

      Spacer(modifier = Modifier.width(12.dp))

      Column {
        Text(
          text = "NEXT",
          style = MaterialTheme.typography.labelSmall,
          color = MaterialTheme.colorScheme.onSurfaceVariant
        )
        Text(
          text = next.programName,
          style = MaterialTheme.typography.bodyMedium,
          fontWeight = FontWeight.Bold,
          maxLines = 1
        )
        // A blank artist falls back to the fixed station label, so this line is never empty.
        Text(
          text = next.artist.ifBlank { "Sample FM" },
          style = MaterialTheme.typography.bodySmall,
          color = Color.White,
          maxLines = 1
        )
        // Blank parts are dropped before joining, so a blank city with a filled country gives just
        // the country and no stray comma. When both are blank the row is skipped.
        val place = listOf(next.city, next.country)
          .filter { it.isNotBlank() }
          .joinToString(", ")
        if (place.isNotBlank()) {
          Text(
            text = place,
            style = MaterialTheme.typography.labelSmall,
            color = Color.White
          )
        }
        if (next.hour.isNotBlank()) {
          Text(
            text = next.hour,
            style = MaterialTheme.typography.labelSmall,
            color = Mint
          )
        }
      }
    }
  } else {
    Column(modifier = Modifier.padding(8.dp)) {

      Text(
        "NOW PLAYING",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant
      )

      // A blank track title falls back to the program name, and to the fixed phrase only when
      // there is no program. A blank program name is shown as it is.
      Text(
        text = now.trackTitle.ifBlank {
          now.program?.programName ?: "Solo buena música"
        },
        style = MaterialTheme.typography.bodyMedium,
        fontWeight = FontWeight.Bold,
        color = Mint
      )

      // Falls back to the program's artist, then to the station name
      Text(
        text = now.trackArtist.ifBlank {
          // ifBlank { null } turns a blank program artist into null, so the elvis fallback covers
          // both a missing and a blank artist.
          now.program?.artist?.ifBlank { null } ?: "Sample FM"
        },
        style = MaterialTheme.typography.bodySmall,
        color = Color.White
      )

      // The location and schedule rows are left out entirely when blank, so the card shrinks
      // instead of leaving empty lines.
      if (now.location.isNotBlank()) {
        Text(
          text = now.location,
          style = MaterialTheme.typography.labelSmall,
          color = Color.White
        )
      }

      if (now.schedule.isNotBlank()) {
        Text(
          text = now.schedule,
          style = MaterialTheme.typography.labelSmall,
          color = Mint
        )
      }
    }
  }
}
