/*
 * Click action that records only the program's id, not the whole program, as the feedback target
 * in shared state.
 */
package com.telvitec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.telvitec.app.domain.model.RadioProgram

class SetFeedbackProgramAction(
    private val p: RadioProgram,
    private val feedbackProgramId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        feedbackProgramId.value = p.id
    }
}
