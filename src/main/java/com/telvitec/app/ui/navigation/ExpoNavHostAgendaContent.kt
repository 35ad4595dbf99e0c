package com.telvitec.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Holds the padding and controller that the Agenda destination body uses.
 */
private class ExpoNavHostAgendaContent(
    private val padding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // A plain navigate to the Radio route adds a new back-stack entry on every tap.
        CultureDjScreen(
            padding = padding,
            title = "Agenda",
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            content = ComposableSingletons.ExpoNavHostKt.lambda_3,
        )
    }
}
