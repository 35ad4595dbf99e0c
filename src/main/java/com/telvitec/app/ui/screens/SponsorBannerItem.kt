/*
 * Lazy-list item that draws the sponsor card for the banner at the given index. The index must be
 * within items.
 */
package com.telvitec.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.telvitec.app.domain.model.RadioBanner
import com.telvitec.app.ui.components.SponsorCard

class SponsorBannerItem(private val items: List<RadioBanner>) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        SponsorCard(items[index])
    }
}
