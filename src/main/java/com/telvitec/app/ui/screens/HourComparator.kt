package com.telvitec.app.ui.screens

import com.telvitec.app.domain.model.RadioProgram

/**
 * Every element must be a RadioProgram at runtime; any other type throws ClassCastException on
 * comparison.
 */
internal class HourComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues(
        (a as RadioProgram).hour,
        (b as RadioProgram).hour
    )
}
