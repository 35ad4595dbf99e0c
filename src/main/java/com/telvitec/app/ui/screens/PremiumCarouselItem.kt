/*
 * Shows one premium DJ at a time from a list held in Compose state, and steps through the list on
 * a timer.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.telvitec.app.domain.model.PremiumDj
import com.telvitec.app.ui.components.PremiumDjRow
import kotlinx.coroutines.delay

class PremiumCarouselItem(
    private val premium: State<List<PremiumDj>>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        var premiumIdx by remember { mutableStateOf(0) }
        // Rotates to the next premium DJ every six seconds.
        LaunchedEffect(premium.value.size) {
            delay(6_000)
            while (true) {
                // Wraps after the last entry: with 3 DJs the index runs 0, 1, 2, 0. The list must
                // not be empty.
                premiumIdx = (premiumIdx + 1) % premium.value.size
                delay(6_000)
            }
        }
        // The index is taken modulo again because it is not reset when the list shrinks: index 4
        // with 3 DJs shows entry 1.
        PremiumDjRow(premium.value[premiumIdx % premium.value.size])
    }
}
