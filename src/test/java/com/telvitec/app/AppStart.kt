package com.telvitec.app

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.telvitec.app.ui.state.RadioStateHolder
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (`mvn test -Dtest=AppStart`, see README): starts the stand-ins
 * and MainActivity, lets the Radio screen load, saves target/screenshot.png and prints its text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h3000dp") // the whole Radio screen in one picture
class AppStart {
    private val host = HostRule()
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val rules: RuleChain = RuleChain.outerRule(host).around(compose)

    @Test
    fun run() {
        compose.waitUntil(20_000) {
            RadioStateHolder.programs.value.isNotEmpty() && RadioStateHolder.nowPlaying.value.program != null
        }
        // Let the images arrive.
        repeat(20) { compose.mainClock.advanceTimeBy(100); Thread.sleep(100) }
        val image = compose.onRoot().captureToImage().asAndroidBitmap()
        File("target/screenshot.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text))
            .fetchSemanticsNodes().map { node -> node.config[SemanticsProperties.Text].joinToString(" ") }
        println("Screen (target/screenshot.png):\n" + texts.joinToString("\n") { "  $it" })
    }
}
