package com.telvitec.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarToday
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PersonOutline
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.components.rememberArtClock
import com.telvitec.app.ui.components.ProgramDetailDialog
import com.telvitec.app.ui.components.FeedbackDialog
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.util.NowPlayingCalculator

import java.util.Calendar
import java.util.TimeZone

@Composable
fun RadioScreen(padding: PaddingValues) {
    val nowPlaying by RadioStateHolder.nowPlaying.collectAsState()
    val banners by RadioStateHolder.banners.collectAsState()
    val premiumDjs by RadioStateHolder.premiumDjs.collectAsState()
    val programs by RadioStateHolder.programs.collectAsState()
    val isPlaying by RadioStateHolder.isPlaying.collectAsState()
    val isLoading by RadioStateHolder.isLoading.collectAsState()
    val connectionState by RadioStateHolder.connectionState.collectAsState()

    val artClock = rememberArtClock()

    // Kept with remember, not rememberSaveable, so an open dialog does not survive a configuration
    // change. Both the now-playing card and calendar rows write here, so at most one detail dialog
    // shows.
    var selectedProgram by remember { mutableStateOf<RadioProgram?>(null) }
    var feedbackMessage by remember { mutableStateOf<String?>(null) }
    // Filler programs never reach the calendar. Programs whose day is not one of the daysOrder
    // keys are grouped but never shown.
    val groupedPrograms = programs.filter { !it.filler }.groupBy { it.day }
    // Fixes the section order. These keys must match RadioProgram.day exactly, accents and hyphen
    // included.
    val daysOrder = listOf("Lunes-Viernes", "Sabado", "Domingo")

    // Calendar: default expand current day
    val currentDayName = remember {
        // Computed once, when the screen first enters composition, and never recomputed, so the
        // default expanded day does not follow a midnight change while the screen stays open. The
        // Buenos Aires zone is used instead of the device zone. DAY_OF_WEEK runs from 1 (Sunday)
        // to 7 (Saturday).
        val currentDayIndex = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"))
            .get(Calendar.DAY_OF_WEEK)
        NowPlayingCalculator.dayNameFor(currentDayIndex)
    }
    // Starts with only today's key. If that key matches no entry in daysOrder, every day starts
    // collapsed.
    val expandedDays = remember { mutableStateOf(setOf(currentDayName)) }

    // Marquee text size
    var marqueeSize by remember { mutableStateOf(28.sp) }

    // Taps on the version label
    var tapCount by remember { mutableStateOf(0) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Marquee
        item {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(8.dp))
                    .background(CardBackground)
                    .padding(vertical = 8.dp),
                contentAlignment = Alignment.Center
            ) {
                // The font size lives in this screen's state, so the marquee reports changes
                // through onFontSizeChange instead of holding the size itself.
                MarqueeText(
                    text = if (isLoading) "LOADING STREAMING" else "WELCOME",
                    fontSize = marqueeSize,
                    density = LocalDensity.current,
                    tapCount = tapCount,
                    onFontSizeChange = { size -> marqueeSize = size }
                )
                // This icon has no click handler here. It only reflects isPlaying.
                Box(modifier = Modifier.align(Alignment.CenterEnd)) {
                    val icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
                    val desc = if (isPlaying) "Pause" else "Play"
                    Icon(
                        imageVector = icon,
                        contentDescription = desc,
                        modifier = Modifier.size(28.dp),
                        tint = Color(0xFF08090D)
                    )
                }
            }
        }

        // Art clock
        item {
            ArtClock(
                time = artClock,
                isPlaying = isPlaying
            )
        }

        // Now Playing Card
        item {
            NowPlayingCard(
                nowPlaying = nowPlaying,
                onProgramClick = { program -> selectedProgram = program },
                onFeedbackMessage = { msg -> feedbackMessage = msg }
            )
        }

        // Connection state
        item {
            ConnectionIndicator(connectionState = connectionState)
        }

        // News and Music ticker
        item {
            NewsMusicTicker(
                nowPlaying = nowPlaying
            )
        }

        // Radio diary
        item {
            RadioDiary(
                nowPlaying = nowPlaying
            )
        }

        // Premium DJs
        if (premiumDjs.isNotEmpty()) {
            item {
                SectionHeader(Icons.Default.PersonOutline, "PREMIUM DJS")
            }
            item {
                PremiumDjsSection(premiumDjs)
            }
        }

        // Program calendar
        item {
            SectionHeader(Icons.Default.CalendarToday, "HORARIOS")
        }
        for (day in daysOrder) {
            val dayPrograms = groupedPrograms[day] ?: emptyList()
            // A day with no programs gets no header at all, not an empty section.
            if (dayPrograms.isNotEmpty()) {
                item {
                    DayHeader(
                        label = dayLabel(day),
                        expanded = day in expandedDays.value,
                        onToggle = {
                            expandedDays.value = if (day in expandedDays.value) {
                                // Assigns a new immutable set rather than mutating the old one, so
                                // the state change is observed and the list recomposes.
                                expandedDays.value - day
                            } else {
                                expandedDays.value + day
                            }
                        }
                    )
                }
                // A collapsed day emits only its header row.
                if (expandedDays.value.contains(day)) {
                    // Sorted on every recomposition. The order follows however startTime compares.
                    items(dayPrograms.sortedBy { it.startTime }) { program ->
                        ProgramRow(
                            program = program,
                            nowPlaying = nowPlaying,
                            onProgramClick = { selectedProgram = program },
                            onFeedbackMessage = { msg -> feedbackMessage = msg }
                        )
                    }
                }
            }
        }

        // Banners
        item {
            SectionHeader(Icons.Default.Star, "BANNERS")
        }
        items(banners) { banner ->
            BannerCard(banner)
        }

        // Version
        item {
            Text(
                text = appVersion,
                fontSize = 12.sp,
                color = TextMuted,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { tapCount++ }
            )
        }
    }

    // Program detail dialog
    selectedProgram?.let { program ->
        ProgramDetailDialog(
            program = program,
            onDismiss = { selectedProgram = null }
        )
    }

    // Feedback dialog
    feedbackMessage?.let { message ->
        FeedbackDialog(
            message = message,
            onDismiss = { feedbackMessage = null }
        )
    }
}

// Maps the Spanish day keys to their English labels
private fun dayLabel(d: String): String = when (d) {
    "Lunes-Viernes" -> "MONDAY - FRIDAY"
    "Sabado" -> "SATURDAY"
    "Domingo" -> "SUNDAY"
    else -> d
}
