/*
 * Shows the DJ release list from RadioStateHolder.releases as a scrollable screen with a search
 * field, sort buttons, one card per release and a catalog link. The two remembered strings, search
 * and sort, are the only local state. Each change to them, or to the collected list, recomposes
 * the screen, which filters the releases and then orders them before the LazyColumn draws them.
 * Tapping a card or the last button sends a web address to the system through an ACTION_VIEW
 * intent.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.telvitec.app.domain.model.DjRelease
import com.telvitec.app.ui.state.RadioStateHolder

@Composable
fun ReleasesScreen(padding: PaddingValues) {
    val ctx = LocalContext.current
    // Collecting the flow as state means any new release list redraws the screen and reruns the
    // filter and sort below.
    val releases by RadioStateHolder.releases.collectAsState()
    // Both values survive recomposition through remember. sort starts at newest, which is handled
    // by the else branch below.
    var search by remember { mutableStateOf("") }
    var sort by remember { mutableStateOf("newest") }

    // A blank query keeps every release. Otherwise a release matches when the query appears,
    // ignoring case, in its title, artist, genre or label, so "house" matches a genre of "Deep
    // House".
    val filtered = releases.filter { r ->
        search.isBlank() || r.title.contains(search, true) || r.artist.contains(search, true) ||
        r.genre.contains(search, true) || r.label.contains(search, true)
    }
    // Newest has no branch of its own and keeps the incoming order, as does any unknown key.
    // Oldest sorts ascending by id, az compares lowercased titles so capital letters do not change
    // the order, and tracks puts the highest trackCount first.
    val sorted = when (sort) {
        "oldest" -> filtered.sortedBy { it.id }
        "az" -> filtered.sortedBy { it.title.lowercase() }
        "tracks" -> filtered.sortedByDescending { it.trackCount }
        else -> filtered
    }

    LazyColumn(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("DJ Tools — Partner Releases", style = MaterialTheme.typography.headlineMedium) }
        item { OutlinedTextField(value = search, onValueChange = { search = it }, label = { Text("Search title, artist, style, label") }, modifier = Modifier.fillMaxWidth()) }
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // Each pair maps the sort key stored in state to its button text. The button whose
                // key equals sort is tinted CulturePurple, and the rest use onSurfaceVariant.
                listOf("newest" to "Newest", "oldest" to "Oldest", "az" to "A-Z", "tracks" to "Most Tracks").forEach { (key, label) ->
                    TextButton(onClick = { sort = key }) { Text(label, color = if (sort == key) com.telvitec.app.ui.theme.CulturePurple else MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall) }
                }
            }
        }
        // Only releases that pass the filter get a card, in sorted order. Clicking a card builds
        // the page address from release.id.
        items(sorted) { release: DjRelease ->
            Card(modifier = Modifier.fillMaxWidth().clickable { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://releases.example/releases/${release.id}"))) }, shape = RoundedCornerShape(12.dp)) {
                Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    AsyncImage(model = release.coverUrl, contentDescription = release.title, modifier = Modifier.size(72.dp), contentScale = ContentScale.Crop)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the text column the width left after the 72dp cover and the
                    // 12dp spacer.
                    Column(Modifier.weight(1f)) {
                        Text(release.title, fontWeight = FontWeight.Bold, fontFamily = com.telvitec.app.ui.theme.cedoraFontFamily, style = MaterialTheme.typography.bodyLarge)
                        Text(release.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodyMedium)
                        // Blank genre or bpm strings are skipped rather than drawn as empty lines.
                        if (release.genre.isNotBlank()) Text(release.genre, color = com.telvitec.app.ui.theme.Mint, style = MaterialTheme.typography.labelSmall)
                        if (release.bpm.isNotBlank()) Text(release.bpm, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
        // This item comes after all cards, so the link still shows when the search leaves no
        // releases.
        item { TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://releases.example/releases"))) }) { Text("Open full releases catalog") } }
    }
}
