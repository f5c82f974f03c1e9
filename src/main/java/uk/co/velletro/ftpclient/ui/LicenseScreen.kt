/*
 * Renders a scrolling Compose form where the user can start a purchase, submit an e-mail and code
 * for activation, or leave the app. The screen keeps only the two text inputs itself. The busy
 * flag, the status message and whether that message reports success all come from the caller, and
 * every action goes back through the three callbacks. While busy is true the inputs and the
 * activate button are disabled, so the caller ends an activation attempt by clearing busy. All
 * visible text goes through Lang.tr with the given language, and colours come from Theme.
 */
package uk.co.velletro.ftpclient.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import uk.co.velletro.ftpclient.core.Licensing

/**
 * Paywall screen: a "Buy now" button, activation with an e-mail address
 * and a code, and an "Exit app" button.
 */
@Composable
fun PaywallScreen(
    lang: String,
    busy: Boolean,
    status: String?,
    isSuccess: Boolean,
    onBuy: () -> Unit,
    onActivate: (String, String) -> Unit,
    onExit: () -> Unit,
) {
    // Input state is remembered across recompositions, so the typed values stay put while busy
    // toggles and the fields are disabled.
    var code by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }

    // verticalScroll keeps the lower buttons reachable when the content is taller than the screen.
    // spacedBy puts 14dp between children, and the Spacers add extra gaps on top of that.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(12.dp))
        Text(
            Lang.tr(lang, "trial_over"),
            color = Theme.secText,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        Text(
            Lang.tr(lang, "trial_over_body"),
            color = Theme.secTextDim,
            fontSize = Theme.UI_FONT_SIZE.sp,
        )

        // The buy button ignores busy and stays clickable during an activation attempt. The exit
        // button below does the same.
        Button(
            onClick = onBuy,
            enabled = true,
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Theme.btnBg,
                contentColor = Theme.btnText,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(
                text = Lang.tr(lang, "buy_now"),
                fontSize = Theme.UI_FONT_SIZE.sp,
                maxLines = 1,
            )
        }

        HorizontalDivider(color = Theme.secBorder)
        Text(
            Lang.tr(lang, "have_code"),
            color = Theme.secText,
            fontSize = Theme.UI_FONT_SIZE.sp,
            fontWeight = FontWeight.Medium,
        )
        // Both fields are disabled while busy, so their values cannot change between the activate
        // click and the caller's response.
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            singleLine = true,
            label = { Text(Lang.tr(lang, "email"), fontSize = Theme.UI_FONT_SIZE.sp) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            enabled = !busy,
            colors = fieldColors(),
            modifier = Modifier.fillMaxWidth(),
        )
        OutlinedTextField(
            value = code,
            onValueChange = { code = it },
            singleLine = true,
            label = { Text(Lang.tr(lang, "code"), fontSize = Theme.UI_FONT_SIZE.sp) },
            enabled = !busy,
            colors = fieldColors(),
            modifier = Modifier.fillMaxWidth(),
        )
        Button(
            onClick = { onActivate(code.trim(), email.trim()) },
            enabled = !busy && Licensing.looksLikeCode(code) && email.contains('@'),
            shape = RoundedCornerShape(6.dp),
            colors = ButtonDefaults.buttonColors(
                containerColor = Theme.btnBg,
                contentColor = Theme.btnText,
                disabledContainerColor = Theme.btnBg.copy(alpha = 0.4f),
                disabledContentColor = Theme.btnText.copy(alpha = 0.6f),
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label switches to the in-progress text for as long as the caller reports busy.
            Text(
                if (busy) Lang.tr(lang, "activating") else Lang.tr(lang, "activate"),
                fontSize = Theme.UI_FONT_SIZE.sp,
                maxLines = 1,
            )
        }
        // A null or blank status shows nothing. On success the status text is shown as given in
        // the accent colour. Otherwise it is passed as an argument to the "activate_fail" entry of
        // Lang.tr and shown in the error colour.
        if (!status.isNullOrBlank()) {
            Text(
                if (isSuccess) status else Lang.tr(lang, "activate_fail", status),
                color = if (isSuccess) Theme.accent else Theme.logError,
                fontSize = Theme.UI_FONT_SIZE.sp,
            )
        }

        Spacer(Modifier.height(6.dp))
        TextButton(
            onClick = onExit,
            enabled = true,
            modifier = Modifier.width(120.dp),
        ) {
            Text(
                Lang.tr(lang, "exit_app"),
                color = Theme.secTextDim,
                fontSize = Theme.UI_FONT_SIZE.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * Shared by both fields. The disabled container colour matches the enabled ones, so a field keeps
 * its fill while busy. Disabled text and border colours fall back to the OutlinedTextFieldDefaults
 * values.
 */
@Composable
private fun fieldColors(): TextFieldColors = OutlinedTextFieldDefaults.colors(
    focusedTextColor = Theme.secText,
    unfocusedTextColor = Theme.secText,
    focusedContainerColor = Theme.secFill,
    unfocusedContainerColor = Theme.secFill,
    disabledContainerColor = Theme.secFill,
    focusedBorderColor = Theme.accent,
    unfocusedBorderColor = Theme.secBorder,
)
