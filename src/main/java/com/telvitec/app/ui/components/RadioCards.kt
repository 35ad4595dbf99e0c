/*
 * Compose pieces for a radio screen: a now-playing card with artwork, a like button and volume, an
 * on-air timing bar, a rotating listener-feedback strip, DJ, program and sponsor rows, and dialogs
 * for program details and sending a message. Shared state is read by collecting StateFlows from
 * RadioStateHolder and RadioPlayerManager with collectAsState, so each component recomposes when
 * those holders emit. User actions go out through caller-supplied callbacks or direct calls to
 * RadioStateHolder, RadioDataLoader and RadioPlayerManager. NowCard and FeedbackStrip each run a
 * LaunchedEffect loop that changes what they show every 5 seconds, and links open through
 * ACTION_VIEW intents.
 */
package com.telvitec.app.ui.components

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.outlined.FavoriteBorder
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import com.telvitec.app.R
import com.telvitec.app.data.RadioDataLoader
import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.PremiumDj
import com.telvitec.app.domain.model.RadioBanner
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.media.RadioPlayerManager
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.Gold
import com.telvitec.app.ui.theme.Mint
import kotlinx.coroutines.delay

/**
 * Builds the main now-playing card. The artwork is square, and on top of it sit a message button,
 * a caption that flips between the current and next program, and a like counter. Below it are
 * NowCardContent and the volume slider. The card and the message button take separate callbacks.
 */
@Composable
fun NowCard(
    now: NowPlaying,
    onClick: () -> Unit = {},
    onMessage: () -> Unit = {}
) {
    val isPlaying by RadioStateHolder.isPlaying.collectAsState()
    val isBuffering by RadioStateHolder.isLoading.collectAsState()
    // Collected here and passed down, so VolumeSlider itself holds no state and only shows what
    // RadioPlayerManager emits.
    val volume by RadioPlayerManager.volume.collectAsState()

    val program = now.program
    val pid = program?.id
    // False whenever there is no program or no id. Otherwise it is true only if the id is in the
    // collected liked set, so the heart updates as soon as that set emits.
    val isLiked = pid != null && RadioStateHolder.liked.collectAsState().value.contains(pid)

    val hasNext = now.next != null
    // Remembered without a key. The effect below resets it to false each time its keys change.
    val showNext = remember { mutableStateOf(false) }
    // Alternates between the current and the next program every 5 seconds.
    LaunchedEffect(hasNext, now.next?.id) {
        // Resetting first means a newly announced next program always starts with the current
        // program shown.
        showNext.value = false
        // With no next program the loop never starts, so showNext stays false and only the current
        // program is shown.
        if (!hasNext) return@LaunchedEffect
        while (true) {
            // After 5 s the caption shows the next program, after 10 s the current one again, and
            // so on. The loop ends only when the effect's keys change or the card leaves
            // composition.
            delay(5000)
            showNext.value = !showNext.value
        }
    }

    Card(
        Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = MaterialTheme.shapes.large
    ) {
        Column(Modifier.padding(16.dp)) {
            // aspectRatio(1f) makes the height equal to the width, so the artwork and its overlays
            // sit in a square.
            Box(Modifier.fillMaxWidth().aspectRatio(1f)) {
                // A decoded bitmap takes priority. If there is none, AsyncImage loads imageUrl,
                // and when imageUrl is null the model is the logo drawable itself. The same logo
                // is also the placeholder and the error image.
                if (now.imageBitmap != null) {
                    Image(
                        bitmap = now.imageBitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(12.dp)),
                        contentScale = ContentScale.Crop
                    )
                } else {
                    AsyncImage(
                        model = now.imageUrl ?: R.drawable.expologo,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(12.dp)),
                        placeholder = painterResource(R.drawable.expologo),
                        error = painterResource(R.drawable.expologo),
                        contentScale = ContentScale.Crop
                    )
                }

                // Drawn after the image, so it sits above it. A tap on it runs onMessage instead
                // of the card's onClick.
                TextButton(
                    onClick = onMessage,
                    modifier = Modifier
                        .align(Alignment.TopStart)
                        .padding(start = 8.dp, top = 8.dp)
                ) {
                    Text("Mensaje")
                }

                Column(
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(start = 8.dp, bottom = 8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The caption sits on a semi-transparent black card so the white and mint text
                    // stays readable over any artwork.
                    Card(
                        shape = MaterialTheme.shapes.small,
                        colors = CardDefaults.cardColors(containerColor = Color(0x88000000))
                    ) {
                        // Falls back to the current program when next is null, even if showNext is
                        // still true, for example when the next program is cleared between ticks.
                        // A null result shows two empty lines.
                        val shown = if (showNext.value && now.next != null) now.next else now.program
                        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                            Text(
                                shown?.programName ?: "",
                                color = Color.White,
                                style = MaterialTheme.typography.bodyMedium,
                                fontWeight = FontWeight.Bold
                            )
                            Text(
                                shown?.artist ?: "",
                                color = Mint,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }

                Row(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(top = 20.dp, end = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // Keyed on pid so the handler always targets the program on screen. A null or
                    // blank id, or one already liked, makes the tap do nothing.
                    val onLike = remember(pid) {
                        {
                            // Reads liked.value at tap time rather than the collected snapshot, so
                            // two quick taps before a recomposition count only once. The id is
                            // marked liked before incrementLike is called.
                            if (!pid.isNullOrBlank() && pid !in RadioStateHolder.liked.value) {
                                RadioStateHolder.markLiked(pid)
                                RadioDataLoader.incrementLike(pid)
                            }
                        }
                    }
                    Box(
                        modifier = Modifier
                            .size(32.dp)
                            .clickable { onLike() },
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            imageVector = if (isLiked) Icons.Filled.Favorite else Icons.Outlined.FavoriteBorder,
                            contentDescription = "Like",
                            tint = if (isLiked) Color(0xFFFF4D6D) else Mint,
                            modifier = Modifier.size(22.dp)
                        )
                    }
                    // The count comes from program.likes and is 0 when there is no program. The
                    // tap handler above does not change this number itself.
                    Text(
                        text = (program?.likes ?: 0).toString(),
                        color = Mint,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
            // NOW PLAYING / NEXT block, following the overlay's showNext, then the volume.
            NowCardContent(now, showNext)
            // Gets the volume collected at the top of NowCard.
            VolumeSlider(volume)
        }
    }
}

/**
 * Stateless slider row. The thumb position comes from value, and each drag calls
 * RadioPlayerManager.setVolume, so the slider moves only once the player's volume flow emits the
 * new value. Slider's default range is 0 to 1, and the label truncates: 0.456 shows as 45%.
 */
@Composable
private fun VolumeSlider(value: Float) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            "VOL",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall
        )
        Slider(
            value = value,
            onValueChange = { RadioPlayerManager.setVolume(it) },
            modifier = Modifier
                .weight(1f)
                .height(8.dp),
            colors = SliderDefaults.colors(
                thumbColor = Mint,
                activeTrackColor = Mint,
                inactiveTrackColor = Mint.copy(alpha = 0.25f)
            )
        )
        Text(
            "${(value * 100).toInt()}%",
            color = Mint,
            style = MaterialTheme.typography.labelSmall
        )
    }
}

/**
 * Shows three equal-height cells with the elapsed time, the remaining time and the start of the
 * next program. Each cell shows a dash placeholder when its source is blank.
 */
@Composable
fun OnAirBar(now: NowPlaying) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        val next = now.next
        // Tries four sources in order and skips any that are blank. For example, with next null,
        // next3 starting at a program whose hour is "22:00", and any nextLabel, the cell shows
        // "22:00". If all are missing or blank it shows "--".
        val nextHour = next?.hour?.takeIf { it.isNotBlank() }
            ?: now.next3.firstOrNull()?.hour?.takeIf { it.isNotBlank() }
            ?: now.nextLabel.takeIf { it.isNotBlank() } ?: "--"

        // ifBlank covers both empty and whitespace-only strings, showing the full --:--:--
        // placeholder in either case.
        OnAirCell(label = "ON AIR", value = now.onAirElapsed.ifBlank { "--:--:--" }, modifier = Modifier.weight(1f))
        OnAirCell(label = "LEFT", value = now.onAirRemaining.ifBlank { "--:--:--" }, modifier = Modifier.weight(1f))
        // Weights 1, 1 and 1.4 give the NEXT cell 1.4/3.4, about 41% of the row width after the
        // spacing.
        OnAirCell(label = "NEXT", value = nextHour, modifier = Modifier.weight(1.4f))
    }
}

/**
 * A small card with a grey label over a bold mint value, both centred. maxLines = 1 keeps long
 * values from growing the cell taller than its neighbours.
 */
@Composable
private fun OnAirCell(label: String, value: String, modifier: Modifier = Modifier) {
    Card(modifier = modifier, shape = MaterialTheme.shapes.medium) {
        Column(
            modifier = Modifier
                .padding(horizontal = 10.dp, vertical = 8.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(
                label,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelSmall
            )
            Text(
                value,
                color = Mint,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Shows one listener message at a time from the first eight feedback entries, changing every 5
 * seconds. Above the message it adds the matching program's name when one is found. The now
 * parameter is not read here.
 */
@Composable
fun FeedbackStrip(now: NowPlaying) {
    val comments = RadioStateHolder.feedback.collectAsState()
    // take(8) keeps at most the first eight entries in list order. A shorter list is used whole.
    val relevant = comments.value.take(8)

    Card(
        Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.medium
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(
                "LISTENER FEEDBACK",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelMedium
            )
            Spacer(Modifier.height(6.dp))

            if (relevant.isNotEmpty()) {
                // Remembered inside the non-empty branch, so the index starts again at 0 when the
                // list empties and later fills up again.
                val idx = remember { mutableStateOf(0) }
                // Rotates through the recent messages.
                LaunchedEffect(relevant.size) {
                    while (true) {
                        delay(5000)
                        // Wraps with modulo. With three messages the index goes 0, 1, 2, 0 and so
                        // on.
                        idx.value = (idx.value + 1) % relevant.size
                    }
                }

                // The second modulo covers the time before the effect restarts after the list
                // shrinks. For example, an index of 5 with three messages shows entry 2 instead of
                // going out of bounds.
                val f = relevant[idx.value % relevant.size]
                // Finds the program by matching its id against the message's programId. When
                // nothing matches, the heading and its spacer are left out and only the author and
                // message are shown.
                val prog = RadioStateHolder.programs.collectAsState().value.firstOrNull { it.id == f.programId }

                if (prog != null) {
                    Text(
                        prog.programName + " — " + prog.artist,
                        color = Mint,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(2.dp))
                }

                Row(
                    modifier = Modifier.padding(vertical = 2.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // A blank author name is shown as "Anonymous".
                    Text(
                        if (f.authorName.isBlank()) "Anonymous" else f.authorName,
                        color = Mint,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = FontWeight.Bold
                    )
                    // Keeps only the non-blank parts. City "" and country "Chile" give "Chile",
                    // both filled give "City, Country", and both blank hide the location and its
                    // spacer.
                    val loc = listOf(f.city, f.country).filter { it.isNotBlank() }.joinToString(", ")
                    if (loc.isNotBlank()) {
                        Spacer(Modifier.width(6.dp))
                        Text(
                            loc,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }

                // The message is wrapped in quotes and cut to three lines so long messages don't
                // change the strip's height too much.
                Text(
                    "\"" + f.message + "\"",
                    maxLines = 3,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                Text(
                    "No messages yet. Be the first!",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}

/**
 * A tappable DJ card with a thumbnail, name, optional style and location. The click handler is
 * remembered per id, slug and context, and it builds a profile URL from the slug, using the id
 * when the slug is blank.
 */
@Composable
fun PremiumDjRow(dj: PremiumDj) {
    val context = LocalContext.current
    val onClick = remember(dj.id, dj.slug, context) {
        {
            val url = "https://djportal.example/dj/${dj.slug.ifBlank { dj.id }}"
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        }
    }
    Card(
        Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = MaterialTheme.shapes.medium
    ) {
        Column(Modifier.padding(12.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The thumbnail URL is built from the DJ id and image file name with a 100x100
                // thumb request. The model is null when the DJ has no image.
                AsyncImage(
                    model = dj.image?.let { "https://djportal.example/api/files/dj_profiles/${dj.id}/${it}?thumb=100x100" },
                    contentDescription = dj.name,
                    modifier = Modifier
                        .size(48.dp)
                        .clip(RoundedCornerShape(8.dp))
                )
                Spacer(Modifier.width(12.dp))
                Column(Modifier.weight(1f)) {
                    Text(
                        dj.name,
                        color = Gold,
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.Bold
                    )
                    if (dj.musicStyle.isNotBlank()) {
                        Text(
                            dj.musicStyle,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                    // Same joining rule as in the feedback strip: blank parts are dropped, and the
                    // line is hidden when both are blank.
                    val loc = listOf(dj.city, dj.country).filter { it.isNotBlank() }.joinToString(", ")
                    if (loc.isNotBlank()) {
                        Text(
                            loc,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }
        }
    }
}

/**
 * One program in a list, with three separate tap targets: the row itself, INFO and MSG. The caller
 * decides what each one does.
 */
@Composable
fun ProgramRow(
    p: RadioProgram,
    selected: Boolean = false,
    onClick: () -> Unit = {},
    onInfo: () -> Unit = {},
    onAction: () -> Unit = {}
) {
    // A selected row gets a 10% mint fill, a 1.5 dp mint border and mint title text. Other rows
    // use the theme's surfaceVariant colour and no border.
    val bg = if (selected) Mint.copy(alpha = 0.10f) else MaterialTheme.colorScheme.surfaceVariant

    Card(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() },
        shape = MaterialTheme.shapes.medium,
        colors = CardDefaults.cardColors(containerColor = bg),
        border = if (selected) BorderStroke(1.5.dp, Mint) else null
    ) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                p.programName + " — " + p.artist,
                modifier = Modifier.weight(1f),
                color = if (selected) Mint else Color.Unspecified,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold
            )
            TextButton(onClick = onInfo) {
                Text("INFO")
            }
            TextButton(onClick = onAction) {
                Text("MSG")
            }
        }
    }
}

/**
 * Collects the program's link fields into labelled pairs, then shows them with the program in a
 * card inside a Dialog. Content and link handling are left to ProgramDetailDialogContent, which
 * also gets the context and onDismiss.
 */
@Composable
fun ProgramDetailDialog(p: RadioProgram, onDismiss: () -> Unit) {
    val ctx = LocalContext.current
    // listOfNotNull drops every link that is null or blank and keeps the fixed order below. A
    // program with only Instagram and Spotify set gives [("IG", ...), ("SPOTIFY", ...)].
    val links = listOfNotNull(
        p.website?.takeIf { it.isNotBlank() }?.let { "WEB" to it },
        p.instagram?.takeIf { it.isNotBlank() }?.let { "IG" to it },
        p.facebook?.takeIf { it.isNotBlank() }?.let { "FB" to it },
        p.spotify?.takeIf { it.isNotBlank() }?.let { "SPOTIFY" to it },
        p.soundcloud?.takeIf { it.isNotBlank() }?.let { "SC" to it },
        p.youtube?.takeIf { it.isNotBlank() }?.let { "YT" to it },
        p.beatport?.takeIf { it.isNotBlank() }?.let { "BP" to it },
        p.mixcloud?.takeIf { it.isNotBlank() }?.let { "MC" to it },
        p.booking?.takeIf { it.isNotBlank() }?.let { "BOOKING" to it }
    )

    Dialog(onDismissRequest = onDismiss) {
        Card(
            Modifier.fillMaxWidth(),
            shape = MaterialTheme.shapes.large
        ) {
            ProgramDetailDialogContent(p, links, ctx, onDismiss)
        }
    }
}

/**
 * Shows a sponsor banner with an optional logo, a title, optional services text and a button for
 * each social link it has. The logo URL is built from the banner id and the logo file name.
 */
@Composable
fun SponsorCard(b: RadioBanner) {
    val ctx = LocalContext.current
    Card(Modifier.fillMaxWidth(), shape = MaterialTheme.shapes.medium) {
        Row(
            Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            // The logo and its spacer are added only when logo is non-null, so without a logo the
            // text starts at the card's padding.
            if (b.logo != null) {
                AsyncImage(
                    model = "https://djportal.example/api/files/pbc_4116647250/${b.id}/${b.logo}?thumb=120x0",
                    contentDescription = b.title,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(12.dp))
                )
                Spacer(Modifier.width(12.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(
                    b.title,
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = FontWeight.Bold
                )
                // Blank services text is left out entirely. Longer text is cut at two lines.
                if (b.services.isNotBlank()) {
                    Text(
                        b.services,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A social button is shown only when its link is non-blank. Each one opens its
                    // link with ACTION_VIEW, or does nothing when no app handles it.
                    if (b.socialWebsite.isNotBlank()) {
                        IconButton(onClick = {
                            try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(b.socialWebsite))) } catch (_: ActivityNotFoundException) {}
                        }) { Text("WEB") }
                    }
                    if (b.socialInstagram.isNotBlank()) {
                        IconButton(onClick = {
                            try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(b.socialInstagram))) } catch (_: ActivityNotFoundException) {}
                        }) { Text("IG") }
                    }
                    if (b.socialFacebook.isNotBlank()) {
                        IconButton(onClick = {
                            try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(b.socialFacebook))) } catch (_: ActivityNotFoundException) {}
                        }) { Text("FB") }
                    }
                    if (b.socialWhatsapp.isNotBlank()) {
                        IconButton(onClick = {
                            try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(b.socialWhatsapp))) } catch (_: ActivityNotFoundException) {}
                        }) { Text("WA") }
                    }
                }
            }
        }
    }
}

/**
 * A dialog for sending a message about one program. The five fields live in local remembered
 * state, so their text is lost when the dialog leaves composition.
 */
@Composable
fun FeedbackDialog(programId: String, onDismiss: () -> Unit) {
    var name by remember { mutableStateOf("") }
    var ig by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var country by remember { mutableStateOf("") }
    var msg by remember { mutableStateOf("") }

    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                if (msg.isNotBlank()) {
                    // Sent only when the message is non-blank. The name, Instagram, city and
                    // country may be blank. onDismiss runs either way, so Send with an empty
                    // message just closes the dialog.
                    RadioDataLoader.sendFeedback(programId, name, ig, city, country, msg)
                }
                onDismiss()
            }) { Text("Send") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        },
        title = { Text("Message") },
        text = {
            Column {
                OutlinedTextField(name, { name = it }, label = { Text("Name") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(ig, { ig = it }, label = { Text("Instagram") }, modifier = Modifier.fillMaxWidth())
                Spacer(Modifier.height(6.dp))
                // City and country share one row at equal weight, so each gets half the width
                // minus the 8 dp gap.
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    OutlinedTextField(city, { city = it }, label = { Text("City") }, modifier = Modifier.weight(1f))
                    OutlinedTextField(country, { country = it }, label = { Text("Country") }, modifier = Modifier.weight(1f))
                }
                Spacer(Modifier.height(6.dp))
                OutlinedTextField(msg, { msg = it }, label = { Text("Message") }, modifier = Modifier.fillMaxWidth())
            }
        }
    )
}
