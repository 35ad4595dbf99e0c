/*
 * A thin wrapper that hands the current NowPlaying to OnAirBar unchanged.
 */
package com.telvitec.app.ui.screens

import androidx.compose.runtime.Composable

import com.telvitec.app.domain.model.NowPlaying
import com.telvitec.app.ui.components.OnAirBar

@Composable
internal fun OnAirBarItem(now: NowPlaying) {
    OnAirBar(now)
}
