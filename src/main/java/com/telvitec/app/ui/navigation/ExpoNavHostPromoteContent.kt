package com.telvitec.app.ui.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

/**
 * Holds the padding and controller that the Promote destination body uses.
 */
private class ExpoNavHostPromoteContent(
    private val padding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Radio is opened with a plain navigate, so repeated taps stack repeated Radio entries.
        CultureDjScreen(
            padding = padding,
            title = "Promote",
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            content = ComposableSingletons.ExpoNavHostKt.lambda_4,
        )
    }
}
