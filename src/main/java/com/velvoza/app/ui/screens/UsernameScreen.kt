package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.ui.components.currencyPatternBackground
import com.velvoza.app.ui.components.SplittoIconButton
import com.velvoza.app.ui.components.brandTextFieldColors
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

private const val USERNAME_CHECK_DEBOUNCE_MS = 400L
/**
 * Inclusive bounds, used only when the availability check ended in a network error.
 */
private const val USERNAME_MIN = 3
private const val USERNAME_MAX = 20

@Composable
fun UsernameScreen(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    var displayName by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    // Holds the username as loaded from the profile. The check treats it as available in any
    // letter case without asking the server.
    var initialUsername by remember { mutableStateOf("") }
    var initialLoading by remember { mutableStateOf(true) }
    var saving by remember { mutableStateOf(false) }
    var nameError by remember { mutableStateOf<String?>(null) }
    var errorMessage by remember { mutableStateOf<String?>(null) }
    var checkUi by remember { mutableStateOf(UsernameCheckUi.None) }

    // Runs once per entry to the screen. If the profile fails to load or is null, every field
    // starts empty. The form still unlocks, because initialLoading is cleared either way.
    LaunchedEffect(Unit) {
        val profile = runCatching { SupabaseProfileRepository.currentOwnProfile() }.getOrNull()
        displayName = profile?.displayName.orEmpty()
        username = profile?.username.orEmpty()
        initialUsername = profile?.username.orEmpty()
        initialLoading = false
    }

    // Keyed on both values, so every keystroke cancels the running check and starts a new one.
    // When the profile loads, the change to initialUsername also restarts it.
    LaunchedEffect(username, initialUsername) {
        // A blank username resets the status line. It also leaves usernameOk false, so Save stays
        // disabled.
        if (username.isBlank()) {
            checkUi = UsernameCheckUi.None
            return@LaunchedEffect
        }
        // The user's current username is always available to them.
        if (username.equals(initialUsername, ignoreCase = true)) {
            checkUi = UsernameCheckUi.Available
            return@LaunchedEffect
        }
        checkUi = UsernameCheckUi.Checking
        // The delay is where a superseded check gets cancelled, so a request goes out only after
        // typing pauses for 400 ms. Typing "alice" quickly sends one lookup for "alice", not five.
        delay(USERNAME_CHECK_DEBOUNCE_MS)
        val result = SupabaseProfileRepository.checkUsernameAvailable(username)
        checkUi = toUi(result)
    }

    // On a network error the server decides on submit; only the length is checked locally.
    val usernameOk = when (checkUi) {
        UsernameCheckUi.Available -> true
        // Example: "ab" stays blocked and "abc" passes. Any 3 to 20 characters are accepted
        // without a server answer.
        UsernameCheckUi.NetworkError -> username.length in USERNAME_MIN..USERNAME_MAX
        else -> false
    }
    // Save also needs a non-blank display name, and it stays off until the initial profile load
    // has finished.
    val canSubmit = displayName.isNotBlank() && usernameOk && !saving && !initialLoading

    fun submit() {
        // Re-applies the button's enabled rule. A submit that arrives while saving, while loading,
        // or with an unusable name does nothing.
        if (!canSubmit) return
        errorMessage = null
        nameError = null
        // Set before the coroutine starts, so the button disables and shows the spinner within the
        // same frame.
        saving = true
        scope.launch {
            runCatching {
                SupabaseProfileRepository.setProfileIdentity(username = username, displayName = displayName)
            }.onSuccess { result ->
                saving = false
                // Only a successful save leaves the screen. Format and "taken" reasons are shown
                // through the username status. Display-name reasons go under the name field, and
                // any other reason becomes the general error.
                if (result.ok) {
                    onBack()
                } else {
                    when (result.reason) {
                        "invalid_format" -> checkUi = UsernameCheckUi.Invalid
                        "taken" -> checkUi = UsernameCheckUi.Taken
                        "display_name_empty" ->
                            nameError = context.getString(R.string.username_error_display_name)
                        "display_name_too_long" ->
                            nameError = context.getString(R.string.username_error_display_name)
                        else -> errorMessage = context.getString(R.string.auth_error_generic)
                    }
                }
            }.onFailure { err ->
                errorMessage = err.message ?: context.getString(R.string.auth_error_generic)
                // Prefers the exception's own message and falls back to the generic text when it
                // has none. Either way, saving is cleared so the user can retry.
                saving = false
            }
        }
    }

    // Zero insets for both the top bar and the content, so neither adds system-bar padding of its
    // own.
    val emptyInsets = WindowInsets(0, 0, 0, 0)
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    SplittoIconButton(
                        icon = Icons.AutoMirrored.Filled.ArrowBack,
                        onClick = onBack,
                        contentDescription = stringResource(R.string.common_back_cd),
                    )
                },
                windowInsets = emptyInsets,
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = SplittoTheme.colors.bg,
                    titleContentColor = SplittoTheme.colors.txt,
                    navigationIconContentColor = SplittoTheme.colors.txt,
                ),
            )
        },
        containerColor = SplittoTheme.colors.bg,
        contentWindowInsets = emptyInsets,
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .currencyPatternBackground(topClear = 0f, topFeather = 0.15f, bottomFeather = 0.05f)
                .verticalScroll(rememberScrollState())
                .imePadding()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = MaterialTheme.shapes.large,
                colors = CardDefaults.cardColors(containerColor = SplittoTheme.colors.card),
            ) {
                Column(
                    modifier = Modifier.padding(20.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    OutlinedTextField(
                        value = displayName,
                        onValueChange = {
                            displayName = it
                            nameError = null
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !initialLoading,
                        label = { Text(stringResource(R.string.username_display_name_label)) },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                        singleLine = true,
                        colors = brandTextFieldColors(),
                        isError = nameError != null,
                    )
                    // Shown only while the last save rejected the display name. Any edit to that
                    // field clears it.
                    nameError?.let { err ->
                        Spacer(Modifier.height(6.dp))
                        Text(
                            text = err,
                            color = SplittoTheme.colors.coral,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }

                    Spacer(Modifier.height(12.dp))

                    // Whitespace is stripped on every edit, so pasting "jo hn" stores "john". The
                    // availability check then re-runs for the stripped value.
                    OutlinedTextField(
                        value = username,
                        onValueChange = { new ->
                            username = new.filterNot { ch -> ch.isWhitespace() }
                            errorMessage = null
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !initialLoading,
                        label = { Text(stringResource(R.string.username_username_label)) },
                        supportingText = { Text(stringResource(R.string.username_hint_chars)) },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                        singleLine = true,
                        colors = brandTextFieldColors(),
                        isError = checkUi == UsernameCheckUi.Taken || checkUi == UsernameCheckUi.Invalid,
                    )

                    UsernameStatusLine(checkUi)

                    errorMessage?.let { err ->
                        Spacer(Modifier.height(12.dp))
                        Text(
                            text = err,
                            color = SplittoTheme.colors.coral,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }

                    Spacer(Modifier.height(20.dp))

                    Button(
                        onClick = { submit() },
                        modifier = Modifier
                            .fillMaxWidth()
                            .heightIn(min = 52.dp),
                        enabled = canSubmit,
                        shape = MaterialTheme.shapes.large,
                        colors = ButtonDefaults.buttonColors(
                            containerColor = SplittoTheme.colors.brandGreen,
                            contentColor = SplittoTheme.colors.onGreen,
                            disabledContainerColor = SplittoTheme.colors.cardHi,
                            disabledContentColor = SplittoTheme.colors.txt3,
                        ),
                    ) {
                        // While saving, the spinner replaces the label. The button is disabled
                        // during that time because canSubmit is false.
                        if (saving) {
                            CircularProgressIndicator(
                                modifier = Modifier.height(22.dp),
                                color = SplittoTheme.colors.onGreen,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Text(
                                text = stringResource(R.string.common_save),
                                style = SplittoType.cardName,
                            )
                        }
                    }
                }
            }
        }
    }
}
