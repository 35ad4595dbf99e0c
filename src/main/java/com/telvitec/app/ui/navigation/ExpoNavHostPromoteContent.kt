/*
 * Renders the Promote destination inside the same CultureDjScreen wrapper and Radio shortcut as
 * the other destinations. Its only content is a button that opens an external DJ registration page
 * in whatever app handles an ACTION_VIEW intent for that URL.
 */
package com.telvitec.app.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

internal class ExpoNavHostPromoteContent(
    private val padding: PaddingValues,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The context is read inside the content lambda because composition locals can only be
        // read in a composable scope. The click handler then reuses that captured context to start
        // the activity.
        CultureDjScreen(
            padding = padding,
            title = "Promote",
            onOpenRadio = { navController.navigate(Screen.Radio.route) },
            content = {
                // The same registration page as Explore's "Register as a DJ".
                val ctx = LocalContext.current
                TextButton(onClick = { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://artists.example/dj-registration"))) }) { Text("Register as a DJ") }
            },
        )
    }
}
