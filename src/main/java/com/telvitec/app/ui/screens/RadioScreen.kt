/*
 * Builds the radio tab as one scrolling list fed by the flows in RadioStateHolder, with an
 * optional premium DJ block, a schedule grouped by day, sponsor banners and a footer. Screen-local
 * remembered state holds the program shown in the detail dialog, the program id awaiting feedback,
 * the set of expanded days, and the title font size and pixel width shared between header and
 * footer. The two dialogs are composed after the list only while their state is non-null, and each
 * dismissal resets it to null.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.components.rememberArtClock
import com.telvitec.app.ui.components.ProgramDetailDialog
import com.telvitec.app.ui.components.FeedbackDialog
import com.telvitec.app.ui.components.SectionTitle
import com.telvitec.app.ui.state.RadioStateHolder
import com.telvitec.app.ui.theme.Gold
import com.telvitec.app.ui.theme.Mint
import com.telvitec.app.util.NowPlayingCalculator

import java.util.Calendar
import java.util.TimeZone

@Composable
fun RadioScreen(padding: PaddingValues) {
    // These four flows are kept as State objects rather than read through .value, so the State
    // itself is handed to child items and read there.
    val nowPlaying = RadioStateHolder.nowPlaying.collectAsState()
    val banners = RadioStateHolder.banners.collectAsState().value
    val premiumDjs = RadioStateHolder.premiumDjs.collectAsState()
    val programs = RadioStateHolder.programs.collectAsState().value
    val isPlaying = RadioStateHolder.isPlaying.collectAsState()
    val isLoading = RadioStateHolder.isLoading.collectAsState()
    val connectionState = RadioStateHolder.connectionState.collectAsState().value

    val artClock = rememberArtClock()

    val selectedProgram = remember { mutableStateOf<RadioProgram?>(null) }
    val feedbackProgramId = remember { mutableStateOf<String?>(null) }
    // Filler programs are dropped before grouping, so a day holding only filler entries gets no
    // header at all.
    val groupedPrograms = programs.filter { !it.filler }.groupBy { it.day }
    // Only these three keys are rendered, in this order; a program whose day matches none of them
    // is grouped but never shown.
    val daysOrder = listOf("Lunes-Viernes", "Sabado", "Domingo")

    // Calendar: default expand current day
    val currentDayName = remember {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and is taken in Buenos Aires time.
        // Because it sits inside remember, it is computed once, so the default day stays the same
        // if the screen is left open past midnight.
        val currentDayIndex = Calendar.getInstance(TimeZone.getTimeZone("America/Argentina/Buenos_Aires"))
            .get(Calendar.DAY_OF_WEEK)
        NowPlayingCalculator.dayNameFor(currentDayIndex)
    }
    // Only the current day starts expanded; DayHeaderItem receives this mutable set, and reading
    // .value here recomposes the list whenever the set is replaced.
    val expandedDays = remember { mutableStateOf(setOf(currentDayName)) }

    // Title size and width, shared by the header and the footer label
    val expoFontSize = remember { mutableStateOf(28.sp) }
    // Stays 0 until the header writes a measured width, so the footer sees 0 on the first frame.
    val expoWidthPx = remember { mutableStateOf(0) }

    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Header
        item {
            // The header receives the mutable font size and width states, and whatever it writes
            // into them reaches the footer item below.
            RadioHeader(expoFontSize, expoWidthPx, isLoading, isPlaying)
        }

        // Art clock
        item {
            HeaderRow(
                clock = artClock,
                isPlaying = isPlaying.value
            )
        }

        // Now Playing Card
        item {
            NowCardItem(
                now = nowPlaying.value,
                onSelectProgram = { program -> selectedProgram.value = program },
                onOpenFeedback = { programId -> feedbackProgramId.value = programId }
            )
        }

        // Connection state
        item {
            ConnectionStatusItem(connectionState)
        }

        // News and Music ticker
        item {
            OnAirBarItem(
                now = nowPlaying.value
            )
        }

        // Radio diary
        item {
            FeedbackStripItem(
                now = nowPlaying.value
            )
        }

        // Premium DJs
        if (premiumDjs.value.isNotEmpty()) {
            item {
                SectionTitle("PREMIUM DJS", Gold)
            }
            item {
                // PremiumCarouselItem returns a function of the item scope, which is invoked
                // immediately with this.
                PremiumCarouselItem(premiumDjs)(this)
            }
        }

        // Program calendar
        item {
            SectionTitle("HORARIOS", Mint)
        }
        // A day with programs adds a header item; its rows are added only while the day is in
        // expandedDays.
        for (day in daysOrder) {
            val dayPrograms = groupedPrograms[day] ?: emptyList()
            if (dayPrograms.isNotEmpty()) {
                item {
                    DayHeaderItem(day, expandedDays)(this)
                }
                if (expandedDays.value.contains(day)) {
                    // Sorted on every recomposition, by the "HH:MM" start hour.
                    val sorted = dayPrograms.sortedWith(HourComparator())
                    // Items are addressed by index into the sorted list, so index 0 is the
                    // earliest start hour of that day.
                    items(sorted.size) { index ->
                        ProgramItemContent(sorted, nowPlaying, selectedProgram, feedbackProgramId)(this, index)
                    }
                }
            }
        }

        // Banners
        item {
            SectionTitle("BANNERS", Mint)
        }
        // One lazy item per banner, built by indexing into the same list.
        items(banners.size) { index ->
            SponsorBannerItem(banners)(this, index)
        }

        // Footer
        item {
            // Gets the width state filled in by the header, so the footer label can match the
            // title width.
            RadioScreenFooter(expoWidthPx)(this)
        }
    }

    // Program detail dialog
    selectedProgram.value?.let { program ->
        ProgramDetailDialog(
            p = program,
            onDismiss = { selectedProgram.value = null }
        )
    }

    // Feedback dialog
    feedbackProgramId.value?.let { programId ->
        FeedbackDialog(
            programId = programId,
            onDismiss = { feedbackProgramId.value = null }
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

/** Play/pause glyph of the header button; it only reflects isPlaying. */
@Composable
internal fun RadioPlayIcon(isPlaying: Boolean) {
    // The glyph and its content description switch on the same flag, so accessibility services
    // announce the action the icon shows.
    val icon = if (isPlaying) Icons.Filled.Pause else Icons.Filled.PlayArrow
    val desc = if (isPlaying) "Pause" else "Play"
    Icon(
        imageVector = icon,
        contentDescription = desc,
        modifier = Modifier.size(28.dp),
        tint = Color(0xFF08090D)
    )
}
