/*
 * Runs the app's single activity. onCreate sets up the player manager, starts a full data refresh
 * and composes a scaffold with the nav host as its body. The scaffold's bottom bar stacks the mini
 * player over a navigation bar. The route of the current back-stack entry is read on each
 * recomposition and drives both the selected tab and the page given to the site-activity tracker.
 * The tracker runs only while the activity is started, from onStart to onStop.
 */
package com.telvitec.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.telvitec.app.data.RadioDataLoader
import com.telvitec.app.media.RadioPlayerManager
import com.telvitec.app.media.SiteActivityTracker
import com.telvitec.app.ui.components.MiniPlayerBar
import com.telvitec.app.ui.navigation.ExpoNavHost
import com.telvitec.app.ui.navigation.Screen
import com.telvitec.app.ui.theme.TelviTecTheme

class MainActivity : ComponentActivity() {
    /**
     * Tabs appear on the bar in this list's order, and a tab shows as selected only when its route
     * equals the current route exactly.
     */
    private val destinations = listOf(Screen.Radio, Screen.Explore, Screen.Agenda, Screen.Releases, Screen.Promote, Screen.More)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the refresh and setContent, so the manager is set up before anything is
        // composed. It runs again, as the refresh does, each time the activity is recreated.
        RadioPlayerManager.init(this)
        RadioDataLoader.refreshAll()
        setContent {
            TelviTecTheme {
                val navController = rememberNavController()
                // This is null until the graph has a back-stack entry; then no tab is selected and
                // null goes to the tracker.
                val route = navController.currentBackStackEntryAsState().value?.destination?.route
                // Site-activity pings report the page on screen.
                LaunchedEffect(route) { SiteActivityTracker.setPage(route) }
                Scaffold(
                    bottomBar = {
                        Column {
                            MiniPlayerBar()
                            NavigationBar {
                                destinations.forEach { screen ->
                                    NavigationBarItem(
                                        selected = route == screen.route,
                                        onClick = { navController.navigate(screen.route) { launchSingleTop = true } },
                                        icon = { screen.icon?.let { Icon(it, contentDescription = null) } },
                                        label = { Text(screen.label) }
                                    )
                                }
                            }
                        }
                    }
                ) { padding -> ExpoNavHost(navController, padding) }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        SiteActivityTracker.start(this)
    }

    override fun onStop() {
        // The tracker is stopped before super.onStop. Moving the activity to CREATED and back, as
        // AppTest does, therefore ends and restarts it.
        SiteActivityTracker.stop()
        super.onStop()
    }
}
