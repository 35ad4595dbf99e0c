/*
 * Shows a searchable, sortable list of DJ cards drawn from the shared state holder's DJ flow, and
 * opens web pages for a chosen DJ, the full directory or registration. Each recomposition starts
 * from the latest DJ list, keeps only those that match the search text and the chosen style, then
 * orders them by the chosen sort mode. The search text, style filter and sort mode live only in
 * this composable's remembered state, so every change recomposes and recomputes the list.
 */
package com.telvitec.app.ui.screens

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitec.app.domain.model.PremiumDj
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.CulturePurple
import com.telvitec.app.ui.theme.Mint

@Composable
fun ExploreScreen(padding: PaddingValues) {
    val ctx = LocalContext.current
    // Collecting the flow as state makes the screen recompose whenever the holder publishes a new
    // DJ list.
    val djs by RadioStateHolder.exploreDjs.collectAsState()
    var searchQuery by remember { mutableStateOf("") }
    var styleFilter by remember { mutableStateOf("") }
    // Any value other than the three named modes falls to the else branch below and keeps the
    // incoming order.
    var sortMode by remember { mutableStateOf("newest") }

    // Style chips come from the whole DJ list rather than the filtered one, so typing a search
    // never removes chips; blank styles are dropped and duplicates merged before a case-sensitive
    // sort.
    val styles = djs.map { it.musicStyle }.filter { it.isNotBlank() }.distinct().sorted()

    // The search ignores case across name, style, city and country, so "ber" matches a city of
    // "Berlin", while the style filter needs an exact, case-sensitive match; a blank search or
    // blank filter lets every DJ through that test.
    var filtered = djs.filter { dj ->
        (searchQuery.isBlank() || dj.name.contains(searchQuery, true) || dj.musicStyle.contains(searchQuery, true) || dj.city.contains(searchQuery, true) || dj.country.contains(searchQuery, true)) &&
        (styleFilter.isBlank() || dj.musicStyle == styleFilter)
    }

    // With "random", a new order is drawn each time this function recomposes, for example on each
    // keystroke in the search field.
    filtered = when (sortMode) {
        "random" -> filtered.shuffled()
        "name" -> filtered.sortedBy { it.name.lowercase() }
        "style" -> filtered.sortedBy { it.musicStyle.lowercase() }
        else -> filtered // "newest" keeps the incoming order
    }

    LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("Explore DJs", style = MaterialTheme.typography.headlineSmall) }
        item {
            OutlinedTextField(
                value = searchQuery, onValueChange = { searchQuery = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Search DJs") }
            )
        }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each pair holds the stored sort value and its button label; the button whose
                // value equals sortMode is drawn in the accent color.
                listOf("newest" to "Newest", "name" to "Name A-Z", "style" to "By Style", "random" to "Random").forEach { (value, label) ->
                    TextButton(onClick = { sortMode = value }) {
                        Text(label, color = if (sortMode == value) CulturePurple else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // The chip row is left out entirely when no DJ has a non-blank style.
        if (styles.isNotEmpty()) {
            item {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    item {
                        TextButton(onClick = { styleFilter = "" }) { Text("All", color = if (styleFilter.isBlank()) Mint else MaterialTheme.colorScheme.onSurfaceVariant) }
                    }
                    // Tapping the already selected style sets the filter back to empty, which
                    // works like pressing "All".
                    items(styles) { s ->
                        TextButton(onClick = { styleFilter = if (styleFilter == s) "" else s }) {
                            Text(s, color = if (styleFilter == s) Mint else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        }
        // A card's profile link uses the DJ's slug, or the id when the slug is blank.
        items(filtered) { dj ->
            Card(
                modifier = Modifier.fillMaxWidth().clickable(
                    onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://artists.example/dj/${dj.slug.ifBlank { dj.id }}"))) },
                ),
                shape = RoundedCornerShape(12.dp),
            ) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The thumbnail address is built from the DJ's id and image name, and the
                    // image gets a null model when the DJ has no image.
                    AsyncImage(
                        model = if (dj.image != null) "https://artists.example/api/files/dj_profiles/${dj.id}/${dj.image}?thumb=120x120" else null,
                        contentDescription = dj.name, modifier = Modifier.size(64.dp),
                    )
                    Spacer(Modifier.width(12.dp))
                    // Weight 1 gives the text column all the width left after the 64dp image and
                    // the 12dp spacer.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(dj.name, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                        if (dj.musicStyle.isNotBlank()) Text(dj.musicStyle, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        // Only non-blank parts are joined, so "Berlin" and "" give "Berlin", and
                        // when both are blank no location line is drawn.
                        val loc = listOf(dj.city, dj.country).filter { it.isNotBlank() }.joinToString(", ")
                        if (loc.isNotBlank()) Text(loc, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // The directory and registration links sit below the DJ cards and stay there even when the
        // filters leave no cards.
        item {
            TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://artists.example/explore"))) }) { Text("Browse all DJs") }
        }
        item {
            TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://artists.example/dj-registration"))) }) { Text("Register as a DJ") }
        }
    }
}
