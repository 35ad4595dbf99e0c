/*
 * Renders one tappable rounded icon for each (code, url) pair, in list order, into the caller's
 * flow row. The code picks the drawable, and a tap opens the url in another app. Because invoke
 * extends FlowRowScope, it can only be called inside a FlowRow's content, where the boxes wrap
 * onto new lines as space runs out.
 */
package com.telvitec.app.ui.components

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telvitec.app.R
import com.telvitec.app.ui.theme.Mint

internal class ProgramLinksContent(
    private val links: List<Pair<String, String>>,
    private val ctx: Context,
) {
    @Composable
    operator fun FlowRowScope.invoke() {
        for ((code, url) in links) {
            // Codes match case-sensitively. MAIL and BOOKING share the email icon, and any unknown
            // code, such as "spotify" in lower case, falls back to the web icon.
            val iconRes = when (code) {
                "SPOTIFY" -> R.drawable.ic_spotify
                "BP"      -> R.drawable.ic_beatport
                "FB"      -> R.drawable.ic_facebook
                "IG"      -> R.drawable.ic_ig
                "MC"      -> R.drawable.ic_mixcloud
                "SC"      -> R.drawable.ic_soundcloud
                "YT"      -> R.drawable.ic_yt
                "WEB"     -> R.drawable.ic_web
                "MAIL"    -> R.drawable.ic_email
                "BOOKING" -> R.drawable.ic_email
                else      -> R.drawable.ic_web
            }
            // The 32 dp box is clipped to an 8 dp corner radius before clickable is applied, so
            // the touch ripple stays inside the rounded shape.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .clickable {
                        // The url is parsed as given, and its scheme decides which installed app
                        // handles the view intent; when none does, the tap does nothing.
                        try { ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) } catch (_: ActivityNotFoundException) {}
                    },
                contentAlignment = Alignment.Center
            ) {
                // The raw code becomes the content description, so screen readers announce strings
                // like "SC" or "BOOKING" rather than a service name.
                Icon(
                    painter = painterResource(iconRes),
                    contentDescription = code,
                    modifier = Modifier.size(22.dp),
                    tint = Mint
                )
            }
        }
    }
}
