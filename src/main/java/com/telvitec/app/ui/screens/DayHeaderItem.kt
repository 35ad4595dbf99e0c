/*
 * Draws a clickable header row for one day in a lazy list and keeps a shared Compose set of
 * expanded days. Tapping the row adds the day to the set or removes it. The arrow on the right is
 * drawn from the same set.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.telvitec.app.ui.theme.Mint
import com.telvitec.app.util.NowPlayingCalculator.dayLabel

class DayHeaderItem(
    private val day: String,
    private val expanded: MutableState<Set<String>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        // Keyed on day, so the click handler is rebuilt only when the day changes. It reads the
        // set when clicked, not when built.
        val onClick = remember(day) {
            {
                // Example: with {"Mon"} and day "Mon", the set becomes empty, and a second click
                // puts "Mon" back.
                expanded.value = if (day in expanded.value) expanded.value - day else expanded.value + day
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(text = dayLabel(day), color = Mint, style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.weight(1f))
            Text(text = if (day in expanded.value) "▲" else "▼", color = Mint)
        }
    }
}
