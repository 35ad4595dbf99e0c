/*
 * A thin wrapper that passes the current NowPlaying straight to FeedbackStrip and adds no logic.
 */
package com.telvitec.app.ui.screens

import androidx.compose.runtime.Composable

import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.ui.components.FeedbackStrip

@Composable
internal fun FeedbackStripItem(now: NowPlaying) {
    FeedbackStrip(now = now)
}
