/*
 * Declares the app's fixed set of destinations, each pairing a route string with a display label
 * and an optional icon.
 */
package com.telvitec.app.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Star
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Being sealed, a when over Screen can cover every object without an else branch, so adding an
 * object flags such whens.
 */
sealed class Screen(
    val route: String,
    val label: String,
    val icon: ImageVector?
) {
    /**
     * Splash is the only destination with a null icon, so readers of icon must handle null.
     */
    data object Splash : Screen("splash", "Splash", null)
    data object Explore : Screen("explore", "CDJs", Icons.Filled.Person)
    data object Radio : Screen("radio", "Radio", Icons.Filled.Home)
    data object Agenda : Screen("agenda", "AGENDA", Icons.Filled.List)
    data object Releases : Screen("releases", "RELEASES", Icons.Filled.Star)
    data object Promote : Screen("promote", "JOIN CDJ", Icons.Filled.Star)
    data object More : Screen("more", "More", Icons.Filled.Info)
    data object Schedule : Screen("schedule", "Schedule", Icons.Filled.List)
}
