/*
 * Adapts the NowCard callbacks. A tap selects the current program only when one exists, and
 * messaging opens feedback with the program id, or with an empty id when there is no program.
 */
package com.telvitec.app.ui.screens

import androidx.compose.runtime.Composable

import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.components.NowCard

@Composable
internal fun NowCardItem(
    now: NowPlaying,
    onSelectProgram: (RadioProgram) -> Unit,
    onOpenFeedback: (String) -> Unit
) {
    NowCard(
        now = now,
        onClick = { now.program?.let { p -> onSelectProgram(p) } },
        onMessage = { onOpenFeedback(now.program?.id ?: "") }
    )
}
