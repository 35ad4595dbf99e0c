package com.telvitec.app.ui.screens

import com.telvitec.app.domain.model.RadioProgram

/**
 * Orders programs by their "HH:MM" start hour.
 */
internal class HourComparator : Comparator<RadioProgram> {
    override fun compare(a: RadioProgram, b: RadioProgram): Int = compareValues(
        a.hour,
        b.hour
    )
}
