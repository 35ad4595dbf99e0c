/*
 * Checks NowPlayingCalculator's schedule lookups on small lists built by p, where the program name
 * equals the id, an empty end means no end time and filler marks the fallback. current picks what
 * airs at a given day and time, next finds the following program in week order, and nextThree
 * walks forward from the given time.
 */
package com.telvitec.app.util

import com.telvitec.app.domain.model.RadioProgram
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class NowPlayingCalculatorTest {
    private fun p(id: String, day: String, hour: String, end: String = "", filler: Boolean = false) =
        RadioProgram(id = id, programName = id, day = day, hour = hour, endHour = end, filler = filler)

    private val weekday = NowPlayingCalculator.DAY_MON_FRI

    @Test
    fun currentPrefersTheLaterOverlapAndFallsBackToTheFiller() {
        val long = p("long", weekday, "10:00", "14:00")
        val inner = p("inner", weekday, "12:00", "13:00")
        val open = p("open", weekday, "20:00")
        val late = p("late", weekday, "23:00", "23:59")
        val filler = p("filler", "", "", filler = true)
        val programs = listOf(long, inner, open, late, filler)
        // 12:30 lies in both long and inner; inner starts later, so it wins.
        assertEquals(inner, NowPlayingCalculator.current(programs, weekday, "12:30"))
        // At 13:00 inner's end has been reached and it no longer counts, so only long remains.
        assertEquals(long, NowPlayingCalculator.current(programs, weekday, "13:00"))
        // At 23:59 late still counts although 23:59 is its end, unlike inner at 13:00; open also
        // covers 23:59, but late starts later.
        assertEquals(late, NowPlayingCalculator.current(programs, weekday, "23:59"))
        // open has no end time, so from 20:00 it covers 22:00.
        assertEquals(open, NowPlayingCalculator.current(programs, weekday, "22:00"))
        // Nothing covers 15:00 on a weekday, so the filler is returned.
        assertEquals(filler, NowPlayingCalculator.current(programs, weekday, "15:00"))
        assertEquals(filler, NowPlayingCalculator.current(programs, NowPlayingCalculator.DAY_SUNDAY, "12:00"))
        // With no program covering the time and no filler in the list, the result is null.
        assertNull(NowPlayingCalculator.current(listOf(long), weekday, "09:00"))
    }

    @Test
    fun nextFollowsTheWeekOrderAcrossDays() {
        val morning = p("morning", weekday, "08:00")
        val night = p("night", weekday, "20:00")
        val saturday = p("saturday", NowPlayingCalculator.DAY_SATURDAY, "12:00")
        val sunday = p("sunday", NowPlayingCalculator.DAY_SUNDAY, "18:00")
        val programs = listOf(sunday, saturday, night, morning)
        // From 09:00 on a weekday, the next start after morning is night at 20:00.
        assertEquals(night, NowPlayingCalculator.next(programs, morning, weekday, "09:00"))
        // Saturday night goes on to Sunday, not to the alphabetically next day.
        assertEquals(sunday, NowPlayingCalculator.next(programs, saturday, NowPlayingCalculator.DAY_SATURDAY, "23:00"))
        // After Sunday the week wraps to the weekday block, so morning follows sunday.
        assertEquals(morning, NowPlayingCalculator.next(programs, sunday, NowPlayingCalculator.DAY_SUNDAY, "22:00"))
        // An empty list with no current program gives null.
        assertNull(NowPlayingCalculator.next(emptyList(), null, weekday, "10:00"))
    }

    @Test
    fun nextThreeWalksForwardAndDropsRepeatedWeekdays() {
        val morning = p("morning", weekday, "08:00")
        val noon = p("noon", weekday, "12:00")
        val night = p("night", weekday, "22:00")
        val saturday = p("saturday", NowPlayingCalculator.DAY_SATURDAY, "12:00")
        // From 21:00 on a weekday: night at 22:00, then morning and noon on the next weekday; the
        // list stops at three, so saturday is not reached.
        assertEquals(listOf(night, morning, noon),
            NowPlayingCalculator.nextThree(listOf(morning, noon, night, saturday), null, weekday, "21:00"))
        // From Saturday 10:00: saturday at 12:00, then a wrap to the weekday morning; with only
        // two programs the list holds two.
        assertEquals(listOf(saturday, morning),
            NowPlayingCalculator.nextThree(listOf(morning, saturday), null, NowPlayingCalculator.DAY_SATURDAY, "10:00"))
        // One weekday program found on each weekday slot counts once, and the walk goes on to Saturday.
        assertEquals(listOf(night, saturday), NowPlayingCalculator.nextThree(listOf(night, saturday), null, weekday, "21:00"))
    }
}
