/*
 * Runs the email, username and Google sign-in and the email sign-up against Supabase auth, with
 * all form state held in remembered Compose variables. One submit routine branches three ways:
 * sign-up by email, sign-in by email when the identifier contains '@', and otherwise sign-in by
 * username through the profile repository. Failures and notices go into two message slots under
 * the fields. While a request runs, loading disables both buttons and puts a spinner in the main
 * one. Switching mode resets the messages and the repeated password but keeps what was typed into
 * the other fields.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp

import com.velvoza.app.R
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.UsernameNotFoundException
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.ui.components.brandTextFieldColors
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.Google
import io.github.jan.supabase.auth.providers.builtin.Email

import kotlinx.coroutines.launch

/**
 * Sign in (email or username, and password) or sign up (email, password twice), or continue with
 * Google. It takes no callbacks: a new session changes the auth status the app's gate observes.
 */
@Composable
fun AuthScreen(modifier: Modifier = Modifier) {
  // Requests run in this scope, which is cancelled when the screen leaves the composition.
  val scope = rememberCoroutineScope()
  // The context is used to read strings inside coroutines, where stringResource cannot be called.
  val context = LocalContext.current
  var isSignUp by remember { mutableStateOf(false) }
  // In sign-in mode this holds an email or a username; in sign-up mode an email.
  var identifier by remember { mutableStateOf("") }
  var password by remember { mutableStateOf("") }
  var repeatPassword by remember { mutableStateOf("") }
  var showPassword by remember { mutableStateOf(false) }
  // Guards against a second request while one runs: it is part of canSubmit and disables the
  // Google button, and the finally block below resets it on every outcome.
  var loading by remember { mutableStateOf(false) }
  var errorMessage by remember { mutableStateOf<String?>(null) }
  var infoMessage by remember { mutableStateOf<String?>(null) }

  // An empty field keeps the button disabled, so no request is sent for it.
  val canSubmit = identifier.isNotBlank() && password.isNotEmpty() &&
    (!isSignUp || repeatPassword.isNotEmpty()) && !loading

  // submit checks canSubmit again, so a call while the form is incomplete or busy does nothing.
  fun submit() {
    if (!canSubmit) return
    // The mismatch is caught before any request: "abc1" and "abc2" set the mismatch error and
    // return before loading is set.
    if (isSignUp && password != repeatPassword) {
      errorMessage = context.getString(R.string.auth_error_passwords_mismatch)
      return
    }
    // Both slots are cleared before each request, so an old message never stays beside a new
    // result.
    errorMessage = null
    infoMessage = null
    loading = true
    // Read before the builders below, whose receivers have email and password of their own.
    val id = identifier.trim()
    val pass = password
    // The coroutine captures the trimmed id and the password read at tap time, so later edits to
    // the fields do not change a request already sent.
    scope.launch {
      try {
        // Branch order matters: in sign-up mode the identifier is always treated as an email, and
        // only in sign-in mode does an '@' choose email over username.
        when {
          isSignUp -> {
            // The email is trimmed; the password is sent exactly as typed.
            supabase.auth.signUpWith(Email) {
              email = id
              this.password = pass
            }
            // Without a session the account waits for its email confirmation.
            if (supabase.auth.currentSessionOrNull() == null) {
              infoMessage = context.getString(R.string.auth_info_account_created)
              // Set directly rather than through switchMode, which would clear the info message
              // just set; identifier and password stay filled for signing in after confirmation.
              isSignUp = false
            }
          }
          '@' in id -> supabase.auth.signInWith(Email) {
            email = id
            this.password = pass
          }
          else -> SupabaseProfileRepository.signInWithUsername(id, pass)
        }
      } catch (e: UsernameNotFoundException) {
        // Listed before the general catch so a username with no match gets its own message.
        errorMessage = context.getString(R.string.auth_error_username_not_found)
      } catch (e: Exception) {
        // Any other failure is turned into text by authErrorMessage, from the exception and the
        // context.
        errorMessage = authErrorMessage(e, context)
      } finally {
        // Runs on success, failure and cancellation alike, so the form cannot stay locked.
        loading = false
      }
    }
  }

  // Clears both messages and the repeated password, but keeps the identifier and password.
  fun switchMode() {
    isSignUp = !isSignUp
    errorMessage = null
    infoMessage = null
    repeatPassword = ""
  }

  // imePadding and the scrolling column keep the form reachable above the keyboard.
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
        text = stringResource(id = if (isSignUp) R.string.auth_title_signup else R.string.auth_title_signin),
        color = SplittoTheme.colors.txt2,
        style = MaterialTheme.typography.bodyMedium,
      )
      Spacer(modifier = Modifier.height(28.dp))
      Card(
        modifier = Modifier.fillMaxWidth(),
        shape = MaterialTheme.shapes.large,
        colors = CardDefaults.cardColors(containerColor = SplittoTheme.colors.card),
      ) {
        Column(modifier = Modifier.padding(20.dp)) {
          // One field serves both modes; only its label changes, and the email keyboard is offered
          // even for a username.
          OutlinedTextField(
            value = identifier,
            onValueChange = { identifier = it },
            modifier = Modifier.fillMaxWidth(),
            label = {
              Text(
                text = stringResource(
                  id = if (isSignUp) R.string.auth_email_label else R.string.auth_email_or_username_label,
                ),
              )
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email, imeAction = ImeAction.Next),
            colors = brandTextFieldColors(),
          )
          Spacer(modifier = Modifier.height(12.dp))
          OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsAuthScreenKt.passwordLabel,
            singleLine = true,
            visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
              IconButton(onClick = { showPassword = !showPassword }) {
                Icon(
                  imageVector = if (showPassword) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                  contentDescription = stringResource(
                    id = if (showPassword) R.string.auth_hide_password_cd else R.string.auth_show_password_cd,
                  ),
                )
              }
            },
            keyboardOptions = KeyboardOptions(
              keyboardType = KeyboardType.Password,
              imeAction = if (isSignUp) ImeAction.Next else ImeAction.Done,
            ),
            colors = brandTextFieldColors(),
          )
          // The repeat field exists only in sign-up mode, matching the repeatPassword term in
          // canSubmit.
          if (isSignUp) {
            Spacer(modifier = Modifier.height(12.dp))
            OutlinedTextField(
              value = repeatPassword,
              onValueChange = { repeatPassword = it },
              modifier = Modifier.fillMaxWidth(),
              label = ComposableSingletonsAuthScreenKt.repeatPasswordLabel,
              singleLine = true,
              visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
              keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password, imeAction = ImeAction.Done),
              colors = brandTextFieldColors(),
            )
          }
          // The error and info texts are independent slots; both can render, error first.
          errorMessage?.let { err ->
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = err, color = SplittoTheme.colors.coral, style = MaterialTheme.typography.bodyMedium)
          }
          infoMessage?.let { info ->
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = info, color = SplittoTheme.colors.green, style = MaterialTheme.typography.bodyMedium)
          }
          Spacer(modifier = Modifier.height(20.dp))
          // enabled mirrors canSubmit, and submit checks it again on click.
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
            // The spinner replaces the label while loading; the button is already disabled then,
            // since canSubmit includes !loading.
            if (loading) {
              CircularProgressIndicator(
                modifier = Modifier.height(22.dp),
                strokeWidth = 2.dp,
                color = SplittoTheme.colors.onGreen,
              )
            } else {
              Text(
                text = stringResource(id = if (isSignUp) R.string.auth_signup_action else R.string.auth_signin_action),
                style = SplittoType.cardName,
              )
            }
          }
          Spacer(modifier = Modifier.height(16.dp))
          Row(verticalAlignment = Alignment.CenterVertically) {
            HorizontalDivider(modifier = Modifier.weight(1f), color = SplittoTheme.colors.line)
            Text(
              text = stringResource(id = R.string.auth_or_divider),
              color = SplittoTheme.colors.txt3,
              style = MaterialTheme.typography.bodySmall,
              modifier = Modifier.padding(horizontal = 12.dp),
            )
            HorizontalDivider(modifier = Modifier.weight(1f), color = SplittoTheme.colors.line)
          }
          Spacer(modifier = Modifier.height(16.dp))
          // Google sign-in hands the provider's page to the browser; the session it returns
          // changes the auth status like any other sign-in.
          OutlinedButton(
            onClick = {
              errorMessage = null
              scope.launch {
                // The Google flow does not set loading, so the form stays enabled during the
                // browser step; a failure lands in the same error slot.
                try {
                  supabase.auth.signInWith(Google)
                } catch (e: Exception) {
                  errorMessage = authErrorMessage(e, context)
                }
              }
            },
            modifier = Modifier
              .fillMaxWidth()
              .heightIn(min = 52.dp),
            enabled = !loading,
            shape = MaterialTheme.shapes.large,
            content = ComposableSingletonsAuthScreenKt.continueWithGoogleContent,
          )
        }
      }
      Spacer(modifier = Modifier.height(12.dp))
      // The link's text names the other mode, chosen from the current one.
      TextButton(onClick = ::switchMode) {
        Text(
          text = stringResource(id = if (isSignUp) R.string.auth_switch_to_signin else R.string.auth_switch_to_signup),
          color = SplittoTheme.colors.txt2,
        )
      }
    }
  }
}
