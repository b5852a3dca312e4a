/*
 * Loads the user's stored PayPal handle once on entry, lets them edit it in a single-line field,
 * and writes it back when Save is pressed. Both each edit and the save step pass the text through
 * sanitizePaypalUsername, so what is typed or saved is a bare handle without a URL prefix or
 * leading "@". The username and saving states are shared by the load effect, the text field, the
 * preview line and save(). While saving is true, a second save is refused and the button is
 * disabled. A successful write shows a confirmation toast and navigates back; a failed one shows
 * an error toast and stays on the screen.
 */
package com.velvoza.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.ui.components.SheetFieldLabel
import com.velvoza.app.ui.components.SplittoFieldBox
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.SplittoPrimaryButton
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.launch

/**
 * Lets the user link a PayPal.me handle to their profile. The current handle is
 * loaded on entry and saved back through [SupabaseProfileRepository].
 */
@Composable
fun PaymentsScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = SplittoTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var username by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }

    // Keyed on Unit, so this runs once each time the screen enters composition. Any exception from
    // the repository becomes null through getOrNull, and a null result leaves the field as it is,
    // empty on first entry.
    LaunchedEffect(Unit) {
        runCatching { SupabaseProfileRepository.getPaypalHandle() }.getOrNull()?.let { username = it }
    }

    // The early return blocks a double submit from taps that arrive before recomposition has
    // disabled the button.
    fun save() {
        if (saving) return
        saving = true
        // Whatever the user pasted in ("paypal.me/..."/"@handle"/"handle"), store
        // the bare handle.
        val cleaned = sanitizePaypalUsername(username).also { username = it }
        // The write runs in the composition's scope, so it is tied to this screen staying in
        // composition.
        scope.launch {
            val res = runCatching { SupabaseProfileRepository.setPaypalHandle(cleaned) }
            // Reset on both outcomes, before the toast, so the button is enabled again after a
            // failed write and the user can retry.
            saving = false
            Toast.makeText(
                context,
                context.getString(if (res.isSuccess) R.string.payments_saved else R.string.payments_save_error),
                Toast.LENGTH_SHORT,
            ).show()
            // Only a successful write leaves the screen; after an error the typed handle stays for
            // editing.
            if (res.isSuccess) onBack()
        }
    }

    // No insets on the bar or the content.
    val topBarInsets = WindowInsets(0)

    Scaffold(
        modifier = modifier,
        containerColor = c.bg,
        contentWindowInsets = topBarInsets,
        topBar = {
            TopAppBar(
                title = { }, // No title
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                        onClick = onBack,
                    )
                },
                windowInsets = topBarInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = c.bg,
                    navigationIconContentColor = c.txt,
                    titleContentColor = c.txt,
                ),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier
                .padding(pad)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .padding(horizontal = 20.dp, vertical = 16.dp),
        ) {
            Row(
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start,
            ) {
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(c.green.copy(alpha = 0.14f)),
                    contentAlignment = Alignment.Center,
                ) {
                    Icon(
                        imageVector = Icons.Filled.AccountBalanceWallet,
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = c.green,
                    )
                }
                Spacer(Modifier.width(14.dp))
                // weight(1f) gives the intro text the row width left after the 46 dp icon box and
                // the 14 dp spacer, so long text wraps instead of pushing past the edge.
                Text(
                    text = stringResource(R.string.payments_intro),
                    style = SplittoType.meta,
                    color = c.txt2,
                    modifier = Modifier.weight(1f),
                )
            }
            Spacer(Modifier.height(24.dp))
            SheetFieldLabel(stringResource(R.string.payments_paypal_label))
            SplittoFieldBox {
                // The fixed "paypal.me/" label sits in front of the input, so the user only types
                // the handle part.
                Text("paypal.me/", style = SplittoType.txName, color = c.green, fontWeight = FontWeight.Bold)
                BasicTextField(
                    value = username,
                    onValueChange = { username = sanitizePaypalUsername(it) },
                    singleLine = true,
                    textStyle = SplittoType.txName.copy(color = c.txt),
                    cursorBrush = SolidColor(c.green),
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.None,
                        keyboardType = KeyboardType.Ascii,
                        imeAction = ImeAction.Done,
                    ),
                    decorationBox = { inner ->
                        if (username.isEmpty()) {
                            // The placeholder is drawn only while the value is empty. inner() is
                            // still called after it, so the cursor and the input stay visible over
                            // the hint.
                            Text(
                                stringResource(R.string.payments_paypal_placeholder),
                                style = SplittoType.txName,
                                color = c.txt3,
                            )
                        }
                        inner()
                    },
                    modifier = Modifier.weight(1f),
                )
            }
            // isNotBlank hides the preview for an empty value. Spaces are already stripped by
            // sanitizing, so in practice this means empty.
            if (username.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "paypal.me/$username",
                    style = SplittoType.chipSmall,
                    color = c.green,
                )
            }
            Spacer(Modifier.height(24.dp))
            // Bound to saving, so the button is disabled from the moment save() starts until its
            // coroutine resets the flag.
            SplittoPrimaryButton(
                text = stringResource(R.string.common_save),
                onClick = { save() },
                enabled = !saving,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Parses whatever the user pasted into the bare PayPal handle: strips spaces,
 * a leading "@" and any paypal.me URL prefix ("paypal.me/handle",
 * "https://paypal.me/handle", "www.paypal.me/handle", etc.). The prefix is
 * matched case-insensitively; the handle keeps its case.
 */
private fun sanitizePaypalUsername(raw: String): String {
    // Spaces are removed everywhere, not only at the ends. The first removePrefix handles a plain
    // "@handle" entry.
    var s = raw.trim().replace(" ", "").removePrefix("@")
    val lower = s.lowercase()
    // Only the first matching prefix is removed, because of the break. A value such as
    // "paypal.me/paypal.me/x" keeps its second copy.
    for (prefix in listOf(
        "https://www.paypal.me/", "http://www.paypal.me/", "https://paypal.me/", "http://paypal.me/",
        "www.paypal.me/", "paypal.me/",
    )) {
        // The prefix is tested on the lowercase copy but cut from s. This keeps the handle's own
        // case; for example, "PayPal.Me/Handle" becomes "Handle".
        if (lower.startsWith(prefix)) {
            s = s.substring(prefix.length)
            break
        }
    }
    // A second "@" removal covers entries like "paypal.me/@handle", where the "@" only appears
    // after the prefix is cut.
    return s.removePrefix("@")
}
