/*
 * Click action that stores the given program as the selected one in shared Compose state.
 */
package com.telvitec.app.ui.screens

import androidx.compose.runtime.MutableState
import com.telvitec.app.domain.model.RadioProgram

class SelectProgramAction(
    private val p: RadioProgram,
    private val selectedProgram: MutableState<RadioProgram?>,
) : () -> Unit {
    override fun invoke() {
        selectedProgram.value = p
    }
}
