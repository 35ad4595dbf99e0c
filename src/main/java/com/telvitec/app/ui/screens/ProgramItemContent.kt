/*
 * Renders one row of a lazy program list from the program at the given index, marking it selected
 * when its id equals the now-playing program's id and wiring ProgramRow's callbacks to actions
 * over the shared selection and feedback state.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.domain.model.RadioProgram
import com.telvitec.app.ui.components.ProgramRow

internal class ProgramItemContent(
    private val items: List<RadioProgram>,
    private val now: State<NowPlaying>,
    private val selectedProgram: MutableState<RadioProgram?>,
    private val feedbackProgramId: MutableState<String?>,
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val program = items[index]
        val nowProgram = now.value.program
        val isSelected = program.id == nowProgram?.id
        // Keyed on program, so the action is rebuilt only when a different program appears at this
        // index; onClick and onInfo share this same action.
        val onSelect = remember(program) { SelectProgramAction(program, selectedProgram) }
        val onFeedback = remember(program) { SetFeedbackProgramAction(program, feedbackProgramId) }
        ProgramRow(
            p = program,
            selected = isSelected,
            onClick = onSelect,
            onInfo = onSelect,
            onAction = onFeedback,
        )
    }
}
