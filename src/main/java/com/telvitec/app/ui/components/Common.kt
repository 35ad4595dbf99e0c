/*
 * Shared Compose building blocks: a once-a-second clock string, a three-colour branding line, a
 * bold section heading, and a modifier that fades content in and out. The pieces do not depend on
 * each other. The clock loop and the pulse animation run while their caller stays in composition
 * and stop when it leaves.
 */
package com.telvitec.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.telvitec.app.ui.theme.MintBright
import java.util.Calendar
import java.util.TimeZone
import kotlinx.coroutines.delay

@Composable
fun rememberArtClock(): String {
    // Starts as an empty string, so the first frame shows no time until the loop's first pass. The
    // loop ends when the caller leaves composition, because that cancels the delay.
    val time by produceState("") {
        while (true) {
            // A fixed named time zone is used, so the shown time does not follow the device's
            // zone.
            val c = Calendar.getInstance(
                TimeZone.getTimeZone("America/Argentina/Buenos_Aires")
            )
            // Pads each field to two digits on a 24-hour clock, for example 9:05:03 becomes
            // "09:05:03".
            value = "%02d:%02d:%02d".format(
                c.get(Calendar.HOUR_OF_DAY),
                c.get(Calendar.MINUTE),
                c.get(Calendar.SECOND)
            )
            // Each tick takes a second plus the formatting work, so the display can now and then
            // skip a second.
            delay(1000)
        }
    }
    return time
}

@Composable
fun BrandText(color: Color) {
    Text(
        buildAnnotatedString {
            // Only the middle span uses the fixed bold accent colour; the outer spans take the
            // caller's colour.
            withStyle(SpanStyle(color = color)) { append("Powered by Sample") }
            withStyle(SpanStyle(color = MintBright, fontWeight = FontWeight.Bold)) { append("FM") }
            withStyle(SpanStyle(color = color)) { append(".example") }
        },
        style = MaterialTheme.typography.labelMedium
    )
}

@Composable
fun SectionTitle(text: String, color: Color) {
    Text(
        text,
        fontWeight = FontWeight.Bold,
        color = color,
        style = MaterialTheme.typography.titleLarge,
        modifier = Modifier.padding(vertical = 4.dp)
    )
}

@Composable
fun Modifier.pulse(): Modifier {
    val transition = rememberInfiniteTransition(label = "pulse")
    // Alpha moves from 1 to 0.35 over 900 ms and then reverses, so one full fade cycle lasts 1800
    // ms.
    val alpha by transition.animateFloat(
        initialValue = 1f,
        targetValue = 0.35f,
        animationSpec = infiniteRepeatable(tween(900), RepeatMode.Reverse),
        label = "pulseAlpha"
    )
    // Each call site keeps its own remembered transition, so separate pulsing elements animate on
    // their own.
    return this.alpha(alpha)
}
