/*
 * Draws a footer with three contact icon buttons above a one-line "powered by" label. Each tap
 * starts an activity from an intent built on a fixed URI. The label's width comes from a pixel
 * value in a MutableState the caller owns, and the label keeps its natural width while that value
 * is zero or less. Its font size is remembered state that the layout callback lowers, so each
 * shrink causes another layout pass.
 */
package com.telvitec.app.ui.screens

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Facebook
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telvitec.app.R
import com.telvitec.app.ui.theme.MintBright

/**
 * The caller owns expoWidthPx and writes new widths into it; reading its value during composition
 * makes this footer recompose on each write.
 */
class RadioScreenFooter(
    private val expoWidthPx: MutableState<Int>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The click lambdas run outside composition, where LocalContext cannot be read, so the
        // context is captured here first.
        val context = LocalContext.current
        Column(Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp), verticalAlignment = Alignment.CenterVertically) {
                // ACTION_VIEW with an https URI lets the system choose a browser or an app that
                // handles the link.
                IconButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample_station/"))) }) { Icon(painterResource(R.drawable.ic_ig), "Instagram", tint = Color.White) }
                IconButton(onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/SampleStation"))) }) { Icon(Icons.Filled.Facebook, "Facebook", tint = Color.White) }
                // ACTION_SENDTO with a mailto URI offers only apps that handle mailto links; with none, the tap does nothing.
                IconButton(onClick = { try { context.startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:contact@station.example"))) } catch (_: ActivityNotFoundException) {} }) { Icon(Icons.Filled.Email, "Email", tint = Color.White) }
            }
            // Three spans form one string, with the middle part bold and tinted MintBright and the
            // parts around it white.
            val poweredByText = buildAnnotatedString { withStyle(SpanStyle(Color.White)) { append("Powered by NORTH") }; withStyle(SpanStyle(MintBright, fontWeight = FontWeight.Bold)) { append("WAVE") }; withStyle(SpanStyle(Color.White)) { append(".EXAMPLE") } }
            // The size starts at 14sp and is only ever lowered, so remember keeps the shrunk size
            // for as long as this composition lasts.
            var labelSize by remember { mutableStateOf(14.sp) }
            // With a width of 300 px at density 2.0, the label is fixed to 150dp, and because
            // clickable comes after width the whole sized box takes taps.
            Text(
                text = poweredByText,
                modifier = Modifier.then(if (expoWidthPx.value > 0) Modifier.width(with(LocalDensity.current) { expoWidthPx.value.toDp() }) else Modifier).clickable { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://partner.example/"))) },
                style = MaterialTheme.typography.labelMedium,
                softWrap = false,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontSize = labelSize,
                // Shrinks the label one sp at a time until it fits, down to 10sp.
                onTextLayout = { result ->
                    if (result.hasVisualOverflow && labelSize > 10.sp) {
                        // Each write changes the state and lays the text out again, so from 14sp
                        // it takes at most four passes (13, 12, 11, 10), and below that the
                        // ellipsis cuts off the overflow.
                        labelSize = (labelSize.value - 1).sp
                    }
                },
            )
        }
    }
}
