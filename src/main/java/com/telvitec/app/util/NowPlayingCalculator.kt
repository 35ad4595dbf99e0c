package com.telvitec.app.util

import com.telvitec.app.domain.model.RadioProgram
import java.util.Calendar

/**
 * Works out the current and upcoming programs of the weekly schedule.
 */
object NowPlayingCalculator {
    /**
     * Seven slots starting Monday; weekdays repeat so one step moves one day.
     */
    private val CANONICAL_DAYS = listOf(
        "Lunes-Viernes", "Lunes-Viernes", "Lunes-Viernes", "Lunes-Viernes",
        "Lunes-Viernes", "Sabado", "Domingo"
    )

    /**
     * Expects a Calendar day constant; any other value maps to weekdays.
     */
    fun dayNameFor(dayOfWeek: Int): String = when (dayOfWeek) {
        Calendar.MONDAY -> DAY_MON_FRI
        Calendar.TUESDAY -> DAY_MON_FRI
        Calendar.WEDNESDAY -> DAY_MON_FRI
        Calendar.THURSDAY -> DAY_MON_FRI
        Calendar.FRIDAY -> DAY_MON_FRI
        Calendar.SATURDAY -> DAY_SATURDAY
        Calendar.SUNDAY -> DAY_SUNDAY
        else -> DAY_MON_FRI
    }

    const val DAY_MON_FRI = "Lunes-Viernes"
    const val DAY_SATURDAY = "Sabado"
    const val DAY_SUNDAY = "Domingo"

    fun dayLabel(day: String): String = when (day) {
        DAY_MON_FRI -> "MONDAY - FRIDAY"
        DAY_SATURDAY -> "SATURDAY"
        DAY_SUNDAY -> "SUNDAY"
        else -> day
    }

    /** Current program at the given (dayName, HH:MM); falls back to the first filler program. */
    fun current(programs: List<RadioProgram>, dayName: String, h: String): RadioProgram? {
        val active = programs
            .filter { it.day == dayName && it.hour.isNotBlank() && h >= it.hour && (it.endHour.isBlank() || it.endHour == "23:59" || h < it.endHour) }
        // When entries overlap, the later one in list order wins; null only if nothing matches and
        // no filler exists.
        return active.lastOrNull() ?: programs.firstOrNull { it.filler }
    }

    /** Next program after `current` (same or next day). */
    fun next(
        programs: List<RadioProgram>,
        current: RadioProgram?,
        dayName: String,
        h: String
    ): RadioProgram? {
        val day = current?.day?.takeIf { it.isNotBlank() } ?: dayName
        val sameDay = programs
            .filter { it.day == day && it.hour.isNotBlank() }
            .filter { it.hour > h }
            .minByOrNull { it.hour }
        if (sameDay != null) return sameDay

        // Fall through days using the canonical weekly grid order (not alphabetical).
        // indexOf returns the first match, so any weekday starts at 0; an unknown name gives -1,
        // which stays in range once step is added.
        val idx = CANONICAL_DAYS.indexOf(dayName)
        for (step in 1..7) {
            val d = CANONICAL_DAYS[(idx + step) % CANONICAL_DAYS.size]
            val candidate = programs
                .filter { it.day == d && it.hour.isNotBlank() }
                .minByOrNull { it.hour }
            if (candidate != null) return candidate
        }
        return null
    }

    /** Up to three upcoming programs after the given time, walking forward through the week. */
    fun nextThree(
        programs: List<RadioProgram>,
        current: RadioProgram?,
        dayName: String,
        h: String
    ): List<RadioProgram> {
        val results = mutableListOf<RadioProgram>()
        val day = current?.day?.takeIf { it.isNotBlank() } ?: dayName
        val baseIdx = CANONICAL_DAYS.indexOf(dayName)
        var scanIdx = baseIdx
        var scanHour = h
        while (results.size < 3) {
            // mod keeps the index non-negative when dayName is unknown (-1).
            val scanDay = CANONICAL_DAYS[scanIdx.mod(CANONICAL_DAYS.size)]
            val dayPrograms = programs
                .filter { it.day == scanDay && it.hour.isNotBlank() }
                .sortedBy { it.hour }
            val candidate = dayPrograms.firstOrNull { it.hour > scanHour }
            if (candidate != null) {
                // Weekday slots repeat, so a program already found is not taken again.
                if (results.none { it.id == candidate.id }) results.add(candidate)
                scanHour = candidate.hour
                if (dayPrograms.indexOf(candidate) >= dayPrograms.size - 1) {
                    // last program of the day: continue from the start of the next day
                    scanIdx++
                    scanHour = "00:00"
                }
                if (scanIdx - baseIdx > 7) break // safety
                continue
            }
            if (dayPrograms.isNotEmpty()) {
                scanIdx++
                if (scanIdx - baseIdx <= 7) {
                    scanHour = "00:00"
                    continue
                }
                break
            }
            scanIdx++
            if (scanIdx - baseIdx > 7) break // safety
        }
        // Fewer than three remain only when the week holds fewer upcoming programs.
        return results.distinctBy { it.id }.take(3)
    }

    fun scheduleText(p: RadioProgram): String =
        "${dayLabel(p.day)} · ${p.hour}" +
            if (p.endHour.isNotBlank()) " - ${p.endHour}" else ""

    fun locationText(p: RadioProgram?): String {
        return listOfNotNull(
            p?.city?.takeIf { it.isNotBlank() },
            p?.country?.takeIf { it.isNotBlank() }
        ).joinToString(", ")
    }
}
