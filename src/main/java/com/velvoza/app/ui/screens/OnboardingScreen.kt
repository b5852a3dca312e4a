/*
 * Runs first-sign-in onboarding in Compose: the user enters a display name and a username, and the
 * profile is saved through SupabaseProfileRepository. A startup effect seeds the name from the
 * signed-in user's metadata, and a second effect keyed on username sets checkUi from the
 * availability check. The values checkUi, displayName and loading combine into canSubmit, which
 * both enables the button and guards submit. submit saves the identity, then seeds the example
 * group and calls onDone on success, or maps each failure reason back onto checkUi, nameError or
 * errorMessage.
 */
package com.velvoza.app.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.ui.components.brandTextFieldColors
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

import io.github.jan.supabase.auth.auth

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

/**
 * Wait after the last keystroke before asking the server, so typing "alice" quickly sends one
 * check instead of five.
 */
private const val USERNAME_CHECK_DEBOUNCE_MS = 400L
/**
 * These bounds are checked on the client only when the availability check ended in NetworkError.
 */
private const val USERNAME_MIN = 3
private const val USERNAME_MAX = 20

/** Onboarding after the first sign-in: the user picks a display name (pre-filled from the OAuth metadata) and a unique username. Username input is debounced before the availability check. */
@Composable
fun OnboardingScreen(
  onDone: () -> Unit,
  modifier: Modifier = Modifier,
) {
  val scope = rememberCoroutineScope()
  val context = LocalContext.current
  var displayName by remember { mutableStateOf("") }
  var username by remember { mutableStateOf("") }
  var loading by remember { mutableStateOf(false) }
  var errorMessage by remember { mutableStateOf<String?>(null) }
  var nameError by remember { mutableStateOf<String?>(null) }
  // Drives the username field's error state, the status line below it and usernameOk.
  var checkUi by remember { mutableStateOf(UsernameCheckUi.None) }

  BackHandler(enabled = false) { }

  // Pre-fill the display name from the OAuth user metadata (`full_name`, else `name`). Only seeds when the field is empty so we never overwrite a name the user already typed.
  LaunchedEffect(Unit) {
    if (displayName.isNotBlank()) return@LaunchedEffect
    val metadata = supabase.auth.currentUserOrNull()?.userMetadata
    // If full_name is present but blank, the elvis does not fall back to name, because get
    // returned non-null; takeIf then turns it into null and nothing is seeded.
    val prefill = (metadata?.get("full_name") ?: metadata?.get("name"))
      ?.jsonPrimitive
      ?.contentOrNull
      ?.takeIf { it.isNotBlank() }
    if (prefill != null) displayName = prefill
  }

  // Debounced availability probe. Restart whenever `username` changes; the previous coroutine is cancelled by LaunchedEffect scoping.
  LaunchedEffect(username) {
    // A cleared field resets to None, which makes usernameOk false, so the button disables at
    // once.
    if (username.isBlank()) {
      checkUi = UsernameCheckUi.None
      return@LaunchedEffect
    }
    checkUi = UsernameCheckUi.Checking
    delay(USERNAME_CHECK_DEBOUNCE_MS)
    checkUi = SupabaseProfileRepository.checkUsernameAvailable(username).toUi()
  }

  // When the server could not be reached, the user is not blocked: "ab" (length 2) fails the
  // range, "abc" passes, and the server still rules on the name when submit runs.
  val usernameOk = when (checkUi) {
    UsernameCheckUi.Available -> true
    UsernameCheckUi.NetworkError -> username.length in USERNAME_MIN..USERNAME_MAX
    else -> false
  }
  // Recomputed on every recomposition; loading is part of it so a second tap cannot start a
  // parallel save.
  val canSubmit = displayName.isNotBlank() && usernameOk && !loading

  fun submit() {
    // Uses the canSubmit value captured at this composition, which is the same value that enabled
    // the button.
    if (!canSubmit) return
    errorMessage = null
    nameError = null
    loading = true
    scope.launch {
      // A thrown error shows its own message, or the generic string when it has none, and
      // re-enables the button.
      val result = try {
        SupabaseProfileRepository.setProfileIdentity(username, displayName)
      } catch (t: Throwable) {
        errorMessage = t.message ?: context.getString(R.string.auth_error_generic)
        loading = false
        return@launch
      }
      // On success loading stays true, which keeps the button disabled and the spinner showing
      // while the group is seeded and onDone runs.
      if (!result.ok) loading = false
      when {
        result.ok -> {
          // Seed the example group before leaving onboarding.
          SupabaseGroupRepository.seedExampleGroup()
          onDone()
        }
        // Setting Invalid or Taken makes usernameOk false, and editing the username relaunches the
        // availability effect to clear it.
        result.reason == "invalid_format" -> checkUi = UsernameCheckUi.Invalid
        result.reason == "taken" -> checkUi = UsernameCheckUi.Taken
        // Both display-name reasons share one message, placed under the name field rather than in
        // errorMessage.
        result.reason == "display_name_empty" || result.reason == "display_name_too_long" -> {
          nameError = context.getString(R.string.username_error_display_name)
        }
        else -> errorMessage = context.getString(R.string.auth_error_generic)
      }
    }
  }
  // imePadding keeps the centred content above the keyboard; the scrolling Column lets the card be
  // reached when it no longer fits.
  Box(
    modifier = modifier
      .fillMaxSize()
      .imePadding(),
    contentAlignment = Alignment.Center,
  ) {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState())
        .padding(horizontal = 24.dp),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Center,
    ) {
      Text(
        text = stringResource(id = R.string.brand_wordmark),
        color = SplittoTheme.colors.green,
        fontWeight = FontWeight.Bold,
        style = SplittoType.sheetTitle,
      )
      Spacer(modifier = Modifier.height(8.dp))
      Text(
        text = stringResource(id = R.string.onboarding_subtitle),
        color = SplittoTheme.colors.txt2,
        style = MaterialTheme.typography.bodyMedium,
      )
      Spacer(modifier = Modifier.height(28.dp))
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
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.username_display_name_label)) },
            singleLine = true,
            isError = nameError != null,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            colors = brandTextFieldColors(),
          )
          nameError?.let { err ->
            Spacer(modifier = Modifier.height(6.dp))
            Text(
              text = err,
              color = SplittoTheme.colors.coral,
              style = MaterialTheme.typography.bodySmall,
            )
          }
          Spacer(modifier = Modifier.height(12.dp))
          OutlinedTextField(
            value = username,
            onValueChange = { v -> username = v.filterNot { it.isWhitespace() } },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(text = stringResource(id = R.string.username_username_label)) },
            supportingText = { Text(text = stringResource(id = R.string.username_hint_chars)) },
            singleLine = true,
            isError = checkUi == UsernameCheckUi.Taken || checkUi == UsernameCheckUi.Invalid,
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            colors = brandTextFieldColors(),
          )
          UsernameStatusLine(checkUi)
          // General failures (exceptions and unknown reasons) appear here, above the submit
          // button.
          errorMessage?.let { err ->
            Spacer(modifier = Modifier.height(12.dp))
            Text(
              text = err,
              color = SplittoTheme.colors.coral,
              style = MaterialTheme.typography.bodyMedium,
            )
          }
          Spacer(modifier = Modifier.height(20.dp))
          Button(
            onClick = ::submit,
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
            // The spinner replaces the label for the whole save, including the success path until
            // onDone navigates away.
            if (loading) {
              CircularProgressIndicator(
                modifier = Modifier.height(22.dp),
                strokeWidth = 2.dp,
                color = SplittoTheme.colors.onGreen,
              )
            } else {
              Text(
                text = stringResource(id = R.string.onboarding_continue_action),
                style = SplittoType.cardName,
              )
            }
          }
        }
      }
      // The sign-out button is not tied to loading or canSubmit, so it stays clickable during a
      // save.
      Spacer(modifier = Modifier.height(12.dp))
      // Signs out so the user can go back to the sign-in screen.
      TextButton(
        onClick = {
          scope.launch { supabase.auth.signOut() }
        },
      ) {
        Text(
          text = stringResource(id = R.string.back_to_sign_in_action),
          color = SplittoTheme.colors.txt2,
        )
      }
    }
  }
}
