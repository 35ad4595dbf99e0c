/*
 * Renders the Agenda destination by wrapping CultureDjScreen with the shared padding and a button
 * that navigates to the Radio route. Its content is a lazy list of event cards. The list reads
 * RadioStateHolder.events through collectAsState, so each new emission recomposes the list with
 * the latest events.
 */
package com.telvitec.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import coil.compose.AsyncImage
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.Mint

internal class ExpoNavHostAgendaContent(
    private val padding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        CultureDjScreen(
            padding = padding,
            title = "Agenda",
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            content = {
                val events by RadioStateHolder.events.collectAsState()
                LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Each event becomes one full-width card. Optional fields are filtered for
                    // blanks before joining, so a missing part leaves no stray separator.
                    items(events) { e ->
                        Card(Modifier.fillMaxWidth()) {
                            Column(Modifier.padding(12.dp)) {
                                Text(e.title, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.bodyLarge)
                                // Joins date and time with " · ". For example, a date with an
                                // empty time shows only the date, not the date followed by " · ".
                                // If both are blank, an empty text line is still drawn.
                                Text(listOf(e.eventDate, e.eventTime).filter { it.isNotBlank() }.joinToString(" · "), color = Mint)
                                // Joins city and country with ", " using the same blank filtering.
                                // A blank city shows the country alone.
                                Text(listOf(e.city, e.country).filter { it.isNotBlank() }.joinToString(", "), style = MaterialTheme.typography.bodySmall)
                                if (e.flyer.isNotBlank()) {
                                    // Builds the flyer URL from the event id and the flyer file
                                    // name and loads it with Coil at a fixed 160dp height. The
                                    // guard above skips the image entirely when there is no flyer
                                    // name.
                                    AsyncImage(model = "https://radiohub.example/api/files/events/${e.id}/${e.flyer}", contentDescription = e.title, modifier = Modifier.fillMaxWidth().height(160.dp))
                                }
                                // The description is optional and takes no space when blank.
                                if (e.description.isNotBlank()) Text(e.description, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    }
                }
            },
        )
    }
}
