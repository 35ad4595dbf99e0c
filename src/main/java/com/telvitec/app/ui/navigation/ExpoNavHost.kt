/*
 * Maps each bottom-bar route to its screen inside a NavHost that opens on Radio, and passes the
 * scaffold padding to every screen. Radio, Explore and More are called directly. Agenda, Releases
 * and Promote go through a factory that takes the padding and the nav controller and returns a
 * content lambda. That lambda is then invoked with the graph's scope and the back-stack entry.
 * CultureDjScreen lays out a shared column: logo, title, a button wired to the caller's callback,
 * then the body.
 */
package com.telvitec.app.ui.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.telvitec.app.R
import com.telvitec.app.ui.screens.ExploreScreen
import com.telvitec.app.ui.screens.MoreScreen
import com.telvitec.app.ui.screens.RadioScreen

@Composable
fun ExpoNavHost(navController: NavHostController, padding: PaddingValues) {
    // The start route must be one of the routes registered below. MainActivity compares it to its
    // tab routes, so the Radio tab starts selected.
    NavHost(navController = navController, startDestination = Screen.Radio.route) {
        composable(Screen.Radio.route) { RadioScreen(padding) }
        composable(Screen.Explore.route) { ExploreScreen(padding) }
        // this is the animated-content scope that composable gives its content; it is passed on as
        // the first argument of the returned lambda.
        composable(Screen.Agenda.route) { entry -> ExpoNavHostAgendaContent(padding, navController)(this, entry) }
        composable(Screen.Releases.route) { entry -> ExpoNavHostReleasesContent(padding, navController)(this, entry) }
        composable(Screen.Promote.route) { entry -> ExpoNavHostPromoteContent(padding, navController)(this, entry) }
        composable(Screen.More.route) { MoreScreen(padding) }
    }
}

/**
 * Frame of the Culture DJ destinations: logo, title, a way back to the radio, then the body.
 */
@Composable
fun CultureDjScreen(
    padding: PaddingValues,
    title: String,
    onOpenRadio: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The scaffold padding is applied first and the 16dp margin inside it, so the body clears the
    // bars plus the margin.
    Column(
        modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Image(painterResource(R.drawable.culturedjlogo), contentDescription = "Culture DJ", modifier = Modifier.height(48.dp))
        Text(title, style = MaterialTheme.typography.headlineSmall)
        Button(onClick = onOpenRadio) { Text("Open Radio") }
        content()
    }
}
