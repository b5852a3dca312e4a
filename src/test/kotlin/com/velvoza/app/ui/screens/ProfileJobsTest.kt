/*
 * Drives the Profile tab's settings screens in MainActivity and checks that each change reaches
 * the server, the local settings store or the platform. Before the compose rule launches the
 * activity, the signedIn rule signs up a fresh user with a random email and sets her username.
 * FakeFcm is installed as a shadow so the messaging service gets a token without a server. The
 * profile screen animates continuously, so helpers advance the compose clock by hand while
 * polling. open() turns off auto-advance, so every later step moves time explicitly. Tests
 * navigate rows by their string-resource labels and assert on server rows, repository results,
 * stored settings or started intents.
 */
package com.velvoza.app.ui.screens

import android.content.Intent
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.settingsDataStore
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.remote.SupabaseProfileRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.fcm.VelvozaMessagingService
import com.velvoza.app.locale.AppLanguage
import com.velvoza.app.otherClient
import com.velvoza.app.ui.navigation.TopLevelDestination
import com.velvoza.app.ui.theme.ThemeController
import com.velvoza.app.ui.theme.ThemePreference
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.currencyDisplayName
import com.velvoza.app.ui.util.currencySymbol
import com.velvoza.app.ui.util.DateFormatOption
import com.velvoza.app.ui.util.dateFormatExample
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import stubs.FakeFcm
import java.util.UUID
import java.util.concurrent.CountDownLatch

/**
 * The Profile tab's jobs from MainActivity, signed in against the stand-in backend, on a screen
 * tall enough that no row needs scrolling. Firebase has no token server here: [FakeFcm] hands out
 * this device's token.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1400dp", shadows = [FakeFcm::class], instrumentedPackages = ["com.google.firebase.messaging"])
class ProfileJobsTest {
    /**
     * Random for each test, so each run signs up a new account; reused later to sign in again.
     */
    private val email = "u${UUID.randomUUID()}@example.com"
    /**
     * Eight characters of a random UUID, so the username is unlikely to clash with another
     * account's.
     */
    private val username = "u" + UUID.randomUUID().toString().take(8)

    /** Signs up through the app's client and picks a username as onboarding does, before the app opens. */
    private val signedIn = object : ExternalResource() {
        override fun before() = runBlocking {
            AppContextHolder.init(RuntimeEnvironment.getApplication())
            // Set before the app starts, so the device registers the known token.
            FakeFcm.token = FakeFcm.TOKEN
            // Uses the app's shared client, so the activity opens already signed in.
            supabase.auth.signUpWith(Email) { email = this@ProfileJobsTest.email; password = "secret-1" }
            SupabaseProfileRepository.setProfileIdentity(username, "Ada")
            Unit
        }
    }

    @get:Rule(order = 0) val backend = BackendRule()
    @get:Rule(order = 1) val session = signedIn
    // Screen coroutines resume on the test's main clock, as on the main thread, not on the caller's.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 2) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * Resolved from the activity, so it follows the activity's current locale.
     */
    private fun text(id: Int) = compose.activity.getString(id)

    /** The profile hero animates every frame, so the clock is advanced by hand while waiting. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) {
        // Each poll moves the paused compose clock 100 ms and drains the main looper, so
        // animations and posted work progress before the condition is checked.
        compose.mainClock.advanceTimeBy(100); ShadowLooper.idleMainLooper(); condition()
    }
    private fun waitFor(label: String) = waitFor { compose.onAllNodesWithText(label).fetchSemanticsNodes().isNotEmpty() }
    private fun click(label: String) {
        waitFor(label)
        // Clicks the first node with the label, then advances 500 ms so the navigation or
        // animation it starts can settle.
        compose.onAllNodesWithText(label)[0].performClick()
        compose.mainClock.advanceTimeBy(500)
    }
    private fun confirm(label: String) {
        waitFor(label)
        // Limits the match to a node inside a dialog, since the same label can also show on the
        // screen beneath it.
        compose.onNode(hasText(label) and hasAnyAncestor(isDialog())).performClick()
        compose.mainClock.advanceTimeBy(500)
    }
    private fun toggle(label: String) {
        waitFor(label)
        // The label's vertical centre, from the unmerged tree, picks the switch on the same row.
        val y = compose.onNodeWithText(label, useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.center.y
        val switches = compose.onAllNodes(isToggleable())
        // The first switch whose bounds, widened by 30 px above and below, contain that centre;
        // indexOfFirst gives -1 when none does, and the lookup below then fails.
        val index = switches.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top - 30..it.boundsInRoot.bottom + 30 }
        // A switch takes taps once the screen's values have loaded (frames run on the paused clock).
        compose.waitUntil(10_000) {
            compose.mainClock.advanceTimeByFrame()
            SemanticsProperties.Disabled !in switches.fetchSemanticsNodes()[index].config
        }
        // The switch is tapped only after it stops reporting Disabled.
        switches[index].performClick()
        compose.mainClock.advanceTimeBy(500)
    }
    /**
     * Back is dispatched on the UI thread.
     */
    private fun back() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
    private fun open(vararg rows: Int) {
        waitFor(text(TopLevelDestination.Profile.labelRes))
        // From here the clock moves only when a helper advances it, because the profile hero never
        // goes idle.
        compose.mainClock.autoAdvance = false
        compose.onAllNodesWithText(text(TopLevelDestination.Profile.labelRes))[0].performClick()
        // Each row label is clicked in turn, walking into nested screens.
        rows.forEach { click(text(it)) }
    }

    /** A second client of its own, for another user. */

    private fun ownProfile(): JsonObject = runBlocking {
        // decodeSingle requires exactly one profile row with the signed-in user's id.
        supabase.from("profiles").select { filter { eq("id", supabase.auth.currentUserOrNull()!!.id) } }.decodeSingle()
    }

    @Test fun changeUsernameRefusesATakenOne() {
        // A different random username claimed by a second account, so the app must report it
        // taken.
        val taken = "t" + UUID.randomUUID().toString().take(8)
        runBlocking {
            val other = otherClient()
            other.auth.signUpWith(Email) { email = "$taken@example.com"; password = "secret-1" }
            other.postgrest.rpc("set_profile_identity", buildJsonObject { put("p_username", taken); put("p_display_name", "Bob") })
        }
        open(R.string.profile_row_username)
        waitFor(username)
        // The field is found by its current text, the user's own username.
        compose.onNodeWithText(username).performTextReplacement(taken)
        waitFor(text(R.string.username_status_taken))
        // Save stays disabled while the name is taken.
        compose.onNodeWithText(text(R.string.common_save)).assertIsNotEnabled()
        compose.onNodeWithText(taken).performTextReplacement("${username}x")
        waitFor(text(R.string.username_status_available))
        click(text(R.string.common_save))
        // The profile shows the new name with an @ prefix, while the server row holds it without
        // one.
        waitFor("@${username}x")
        assertEquals("${username}x", ownProfile()["username"]!!.jsonPrimitive.content)
    }

    @Test fun notificationPreferenceAndMasterSwitchAreSavedOnTheServer() {
        // Reads one key of the saved preferences from the server, so each wait compares it with
        // false.
        fun pref(key: String) = SupabaseProfileRepository.let { runBlocking { it.currentNotificationPrefs()[key] } }
        open(R.string.profile_row_notifications)
        toggle(text(R.string.notif_settings_shopping))
        waitFor { pref("shopping") == false }
        // Turning off the master switch asks for confirmation first, answered with the dialog's
        // button.
        toggle(text(R.string.notif_settings_master_title))
        confirm(text(R.string.notif_settings_master_off_confirm_ok))
        waitFor { pref("all") == false }
    }

    @Test fun paymentHandleIsSavedBare() {
        open(R.string.profile_row_payments)
        // Typed as a link; the saved handle must be just "ada", with the host part removed.
        compose.onNode(hasSetTextAction()).performTextReplacement("paypal.me/ada")
        click(text(R.string.common_save))
        waitFor(text(R.string.profile_row_payments))
        assertEquals("ada", runBlocking { SupabaseProfileRepository.getPaypalHandle() })
    }

    @Test fun dateFormatCurrencyAndThemeAreApplied() {
        // Example text for the ISO option, used both as the option label and as the row's value
        // after choosing it.
        val iso = dateFormatExample(DateFormatOption.ISO)
        open(R.string.profile_row_general, R.string.date_format_title)
        click(iso)
        back()
        waitFor(iso)
        click(text(R.string.currency_title))
        click("GBP")
        back()
        // The currency row shows the name and symbol as the app formats them.
        waitFor("${currencyDisplayName("GBP")} (${currencySymbol("GBP")})")
        // CurrencyController holds the choice in memory as well.
        assertEquals("GBP", CurrencyController.current)
        back()
        click(text(R.string.profile_row_theme))
        click(text(ThemePreference.LIGHT.labelRes))
        // A slow disk: the settings store is still busy with another write when Apply closes the screen.
        val store = compose.activity.settingsDataStore
        // Counted down inside edit, so once await returns, the store is held by a write that
        // sleeps for one second.
        val busy = CountDownLatch(1)
        Thread { runBlocking { store.edit { busy.countDown(); Thread.sleep(1000) } } }.start()
        busy.await()
        // Apply must still close the screen and set the mode while that write holds the store.
        click(text(R.string.theme_apply))
        waitFor(text(ThemePreference.LIGHT.labelRes))
        assertEquals(ThemePreference.LIGHT, ThemeController.savedMode)
        // The write outlived the screen; the next start reads it (ThemeController.load) and opens light.
        waitFor { runBlocking { store.data.first() }[stringPreferencesKey("theme_preference")] == "LIGHT" }
        // Recreating the activity reloads the mode from the store.
        compose.activityRule.scenario.recreate()
        waitFor(text(ThemePreference.LIGHT.labelRes))
        // After the restart, the mode in effect is light as well.
        assertEquals(ThemePreference.LIGHT, ThemeController.liveMode)
    }

    @Test fun switchedLanguageShowsAfterTheRestart() {
        open(R.string.profile_row_general, R.string.general_language_label)
        // Language options are labelled by their native names.
        click(AppLanguage.ITALIAN.nativeName)
        click(text(R.string.common_save))
        // The dialog after save is dismissed with cancel; the saved language must still show on
        // the next start.
        confirm(text(R.string.common_cancel))
        // On the next start the app hands the saved language to the per-app locale (LanguageController.load).
        compose.activityRule.scenario.recreate()
        // Polled because the locale is set only once the activity starts again.
        waitFor { AppCompatDelegate.getApplicationLocales().toLanguageTags() == AppLanguage.ITALIAN.tag }
        // A device then gives the app's resources that locale; Robolectric's LocaleManager only records
        // it, so the test passes on the tag the app set.
        RuntimeEnvironment.setQualifiers("+" + AppCompatDelegate.getApplicationLocales().toLanguageTags())
        compose.activityRule.scenario.recreate()
        // The Profile tab's Italian label.
        waitFor("Profilo")
    }

    @Test fun supportMailAndWebsiteOpenTheirApps() {
        open(R.string.profile_row_support, R.string.support_card_support_title)
        // Opening the support card starts an intent, which Robolectric records instead of opening
        // another app.
        val mail = shadowOf(compose.activity).nextStartedActivity
        // Action and scheme are compared as pairs, so one assertion reports both.
        assertEquals(Intent.ACTION_SENDTO to "mailto", mail.action to mail.data?.scheme)
        back()
        click(text(R.string.profile_row_website))
        val site = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https", site.action to site.data?.scheme)
    }

    @Test fun logOutReturnsToSignInAndUnregistersTheDevice() {
        // Token strings of the signed-in user's registered devices, read fresh on each call.
        val tokens = { runBlocking { supabase.from("device_tokens").select().decodeList<JsonObject>() }.map { it["token"]!!.jsonPrimitive.content } }
        // Signed in, the app registers this device's token; then Firebase rotates it.
        waitFor { tokens() == listOf(FakeFcm.TOKEN) }
        // The service is built by Robolectric and handed a new token, as a token rotation would.
        FakeFcm.rotate(Robolectric.setupService(VelvozaMessagingService::class.java), "device-2")
        waitFor { "device-2" in tokens() }
        // With no rows given, this just opens the Profile tab.
        open()
        click(text(R.string.profile_logout))
        // The row and the dialog's button share this label; confirm picks the dialog's one.
        confirm(text(R.string.profile_logout))
        waitFor { supabase.auth.currentUserOrNull() == null }
        // Signs back in so the table can be read with a session; the rotated token must be gone.
        runBlocking { supabase.auth.signInWith(Email) { email = this@ProfileJobsTest.email; password = "secret-1" } }
        assertTrue("device-2" !in tokens())
    }

    @Test fun deleteAccountRemovesTheUserOnTheServer() {
        // Read before deletion, because the session is cleared afterwards.
        val id = supabase.auth.currentUserOrNull()!!.id
        open()
        click(text(R.string.profile_row_delete_account))
        confirm(text(R.string.profile_delete_dialog_confirm))
        waitFor { supabase.auth.currentUserOrNull() == null }
        // A fresh client, so the cleared session of the app's own client plays no part; the old
        // credentials must be refused.
        val signIn = runCatching { runBlocking { otherClient().auth.signInWith(Email) { email = this@ProfileJobsTest.email; password = "secret-1" } } }
        assertTrue(signIn.isFailure)
        // The locally stored profile row is removed as well.
        assertNull(runBlocking { LocalDatabase.db.profileDao().getById(id) })
    }
}
