package com.velvoza.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.LaunchedEffect
import androidx.core.view.WindowCompat
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.PendingInvite
import com.velvoza.app.locale.LanguageController
import com.velvoza.app.ui.theme.VelvozaTheme
import com.velvoza.app.ui.theme.ThemeController
import com.velvoza.app.ui.theme.ThemePreference
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.DateFormatController

class MainActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initialize the application context holder
        AppContextHolder.init(applicationContext)

        // Enable edge-to-edge mode to let content draw behind system bars
        enableEdgeToEdge()

        // Handle deep link invite if launched from one
        handleInviteIntent(intent)
        // Handle a notification tap -> open the Notifications screen
        handleNotificationIntent(intent)

        setContent {
            // Load the user's saved theme
            LaunchedEffect(Unit) { ThemeController.load(this@MainActivity) }
            // Load the saved language override
            LaunchedEffect(Unit) { LanguageController.load(this@MainActivity) }
            // Load the saved date-format (regional) preference
            LaunchedEffect(Unit) { DateFormatController.load(this@MainActivity) }
            // Load the saved currency preference
            LaunchedEffect(Unit) { CurrencyController.load(this@MainActivity) }

            // Resolve the effective theme preference based on the user's choice and system settings
            val theme = ThemeController.liveMode

            // Under SYSTEM, the system dark setting is read during composition, so a system theme
            // change recomposes with the new value.
            val isDark = when (theme) {
                ThemePreference.SYSTEM -> isSystemInDarkTheme()
                ThemePreference.LIGHT -> false
                ThemePreference.DARK -> true
            }

            // Dynamically apply the light or dark appearance to the system bars (status bar and navigation bar)
            LaunchedEffect(isDark) {
                val insetsController = WindowCompat.getInsetsController(window, window.decorView)
                insetsController.isAppearanceLightStatusBars = !isDark
                insetsController.isAppearanceLightNavigationBars = !isDark
            }

            // Wrap the main App composable with the custom Velvoza theme
            VelvozaTheme(theme) {
                App()
            }
        }
    }

    // Called when the app is in the foreground and receives a new intent
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of the activity's intent see this one rather
        // than the launching intent.
        setIntent(intent)
        handleInviteIntent(intent)
        handleNotificationIntent(intent)
    }

    /** Set the [NotificationLaunch] flag when the activity was opened from a notification tap. */
    private fun handleNotificationIntent(intent: Intent?) {
        // A missing extra reads as false; the flag is only ever set to true here, never cleared.
        if (intent?.getBooleanExtra(NotificationLaunch.EXTRA_OPEN_NOTIFICATIONS, false) == true) {
            com.velvoza.app.NotificationLaunch.openNotifications = true
        }
    }

    // Extract the invite token from the app link/deep link and store it in PendingInvite
    private fun handleInviteIntent(intent: Intent?) {
        // Intents without a URI, such as a plain launcher start, leave the pending invite state as
        // it is.
        val data: Uri = intent?.data ?: return

        // A personal token in the "p" query parameter takes precedence over any invite code
        data.getQueryParameter("p")?.takeIf { it.isNotBlank() }?.let {
            PendingInvite.personalToken = it
            // Returning here means a link carrying a non-blank "p" never also sets an invite
            // token.
            return
        }

        val token: String? = when {
            // Custom URI scheme: velvoza://invite/{token}
            data.scheme == "velvoza" && data.host == "invite" -> data.lastPathSegment
            // App link: https://<host>/invite?c={token}
            data.scheme == "https" && data.host == "invites.example" &&
                    data.path?.startsWith("/invite") == true ->
                data.getQueryParameter("c") ?: data.lastPathSegment

            else -> null
        }
        // A null or blank token leaves any earlier PendingInvite.token untouched.
        token?.takeIf { it.isNotBlank() }?.let { PendingInvite.token = it }
    }
}
