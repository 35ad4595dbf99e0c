/*
 * Shows a red status line for player connection problems and renders nothing while the player is
 * connected or idle.
 */
package com.telvitec.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.telvitec.app.R
import com.telvitec.app.media.RadioPlayerManager

@Composable
internal fun ConnectionStatusItem(conn: RadioPlayerManager.ConnectionState) {
    // The early return emits no composable, so Connected and Idle take no space in the parent
    // layout.
    if (conn == RadioPlayerManager.ConnectionState.Connected || conn == RadioPlayerManager.ConnectionState.Idle) return
    // Each remaining state maps to its own string resource, and any other state falls through to
    // an empty string.
    val msg = when (conn) {
        RadioPlayerManager.ConnectionState.Connecting -> stringResource(R.string.connecting)
        RadioPlayerManager.ConnectionState.Reconnecting -> stringResource(R.string.reconnecting)
        RadioPlayerManager.ConnectionState.Disconnected -> stringResource(R.string.connection_lost)
        RadioPlayerManager.ConnectionState.Error -> stringResource(R.string.unable_to_connect)
        else -> ""
    }
    Text(
        text = msg,
        style = MaterialTheme.typography.labelMedium,
        color = MaterialTheme.colorScheme.error
    )
}
