/*
 * Renders a full-screen terms and privacy page: a fixed title, a scrolling body built from
 * TermsText.LINES with heading lines shown in bold, and a row of two equal buttons labelled
 * through Lang.tr for the given language. The screen keeps no state beyond the scroll position,
 * and the caller decides what agreeing or refusing does through the two callbacks. TermsButton
 * gives both buttons the same shape and height and picks colours from its primary flag.
 */
package uk.co.velletro.ftpclient.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Must match the whole line: one or two digits, a dot, whitespace, then a non-space character. For
 * example, "3. Data we keep" matches, while "3.Data" (no space) and "123. Data" (three digits) do
 * not.
 */
private val HEADER_RE = Regex("""\d{1,2}\.\s+\S.*""")

/** The terms/privacy page with a refuse and an agree button. */
@Composable
fun TermsScreen(lang: String, onAgree: () -> Unit, onRefuse: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Theme.bg)
            .padding(horizontal = 20.dp, vertical = 24.dp),
    ) {
        Text(
            "Terms & Privacy",
            color = Theme.tabTextOn,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
        )
        Spacer(Modifier.height(14.dp))

        // weight(1f) gives the body all the height left between the title and the button row, so
        // the buttons stay on screen while long text scrolls here.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            for (line in TermsText.LINES) {
                // A line counts as a heading if it equals the terms title exactly, starts with
                // "PRIVACY NOTICE", or is a numbered heading per HEADER_RE. Headings get the
                // brighter colour and bold weight.
                val isHeader = line == "SOFTWARE TERMS & CONDITIONS" ||
                    line.startsWith("PRIVACY NOTICE") ||
                    HEADER_RE.matches(line)
                Text(
                    line,
                    color = if (isHeader) Theme.tabTextOn else Theme.secText,
                    fontSize = 13.sp,
                    fontWeight = if (isHeader) FontWeight.Bold else FontWeight.Normal,
                )
            }
            // Leaves a gap after the last line of text once it is scrolled to the bottom.
            Spacer(Modifier.height(18.dp))
        }

        // Explicit decision: refuse on the left, agree on the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both buttons carry weight(1f), so they split the row width equally after the 16dp
            // gap.
            TermsButton(
                text = Lang.tr(lang, "terms_refuse"),
                onClick = onRefuse,
                modifier = Modifier.weight(1f),
                primary = false,
            )
            TermsButton(
                text = Lang.tr(lang, "terms_agree"),
                onClick = onAgree,
                modifier = Modifier.weight(1f),
                primary = true,
            )
        }
    }
}

/** Rounded 48dp button; the primary one carries the accent colour. */
@Composable
private fun TermsButton(text: String, onClick: () -> Unit, modifier: Modifier, primary: Boolean) {
    val shape = RoundedCornerShape(10.dp)
    // The primary button uses the accent colour with white text, and the other uses the theme's
    // plain button colours.
    val colors = if (primary) {
        ButtonDefaults.buttonColors(containerColor = Theme.accent, contentColor = Color.White)
    } else {
        ButtonDefaults.buttonColors(containerColor = Theme.btnBg, contentColor = Theme.btnText)
    }
    Button(onClick, modifier = modifier.height(48.dp), shape = shape, colors = colors) {
        Text(text, fontSize = Theme.UI_FONT_SIZE.sp)
    }
}
