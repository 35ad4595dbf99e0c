/*
 * Renders the Releases destination by embedding ReleasesScreen inside the CultureDjScreen wrapper,
 * which supplies the title and a button that navigates to the Radio route.
 */
package com.telvitec.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.telvitec.app.ui.screens.ReleasesScreen

internal class ExpoNavHostReleasesContent(
    private val padding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The outer padding goes to CultureDjScreen while the nested ReleasesScreen gets zero
        // padding, so the same insets are not handed to both.
        CultureDjScreen(
            padding = padding,
            title = "Releases",
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            content = { ReleasesScreen(PaddingValues(0.dp)) },
        )
    }
}
