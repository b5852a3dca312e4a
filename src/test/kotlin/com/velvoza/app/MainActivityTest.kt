/*
 * Drives MainActivity end to end against the test backend. BackendRule resets the process state
 * and signs out before each test. Each test then launches its own ActivityScenario under an empty
 * compose rule, often with a custom intent. The UI is found through resource strings. Other users
 * are simulated with separate clients that sign up and call RPCs. Tests pass by waiting, up to 15
 * seconds, for enough matching text nodes, or for rows that the app's supabase client can read.
 */
package com.velvoza.app

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.ui.navigation.TopLevelDestination
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.MemorySessionManager
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

/** The app's start against the stand-in backend: sign-in, onboarding and the signed-in shell. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainActivityTest {
    /**
     * The Robolectric application supplies the strings, and its shadow records the activities the
     * app starts.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * At order 0 the backend rule's reset and sign-out run before anything the compose rule does.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    /**
     * The rule is empty because each test launches the activity itself, sometimes with extras or a
     * VIEW intent.
     */
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    /** The launched activity ends with its test, which stops the services it started. */
    @After fun close() = scenarios.forEach { it.close() }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenarios += ActivityScenario.launch<MainActivity>(intent)
    }
    /**
     * Format arguments pass straight through. For example, update_available with "1.0.2" gives the
     * exact banner text to wait for.
     */
    private fun text(id: Int, vararg args: Any) = app.getString(id, *args)
    private fun count(s: String) = compose.onAllNodesWithText(s).fetchSemanticsNodes().size
    /**
     * n exists because the open tab's label appears both in the bar and as the title. waitUntil
     * fails the test if the count stays below n for 15 000 ms.
     */
    private fun waitFor(s: String, n: Int = 1) = compose.waitUntil(15_000) { count(s) >= n }
    /**
     * Text fields are found by their label text among nodes that accept text input. Static text
     * with the same words is not matched.
     */
    private fun field(label: Int) = compose.onNode(hasSetTextAction() and hasText(text(label)))
    private fun button(label: Int): SemanticsNodeInteraction = compose.onNode(hasClickAction() and hasText(text(label)))
    private fun tab(dest: TopLevelDestination) = text(dest.labelRes)
    /**
     * The result is "n" plus 8 random hex characters. The backend outlives a test in its JVM, so
     * each test needs an unused username.
     */
    private fun name() = "n" + UUID.randomUUID().toString().take(8)

    /** Another device: a client of its own, as another user. */
    private fun client() = createSupabaseClient(text(R.string.supabase_url), text(R.string.supabase_anon_key)) {
        // The session is kept in memory, apart from the app's own client, so this user acts like a
        // second device.
        install(Auth) { sessionManager = MemorySessionManager() }
        install(Postgrest)
    }

    /** Signs this client up as a new user, onboarded under [username] when given; returns the email. */
    private fun SupabaseClient.newUser(username: String? = null): String = runBlocking {
        val address = "u${UUID.randomUUID()}@example.com"
        auth.signUpWith(Email) { email = address; password = "secret-1" }
        if (username != null) postgrest.rpc("set_profile_identity", buildJsonObject {
            put("p_username", username); put("p_display_name", username.uppercase())
        })
        address
    }

    /**
     * Fills both sign-in fields and submits, so the caller only waits for the outcome.
     */
    private fun signIn(identifier: String, password: String) {
        field(R.string.auth_email_or_username_label).performTextInput(identifier)
        field(R.string.auth_password_label).performTextInput(password)
        button(R.string.auth_signin_action).performClick()
    }

    @Test fun signUpLandsInOnboardingThenGroups() {
        launch()
        compose.onNodeWithText(text(R.string.auth_switch_to_signup)).performClick()
        field(R.string.auth_email_label).performTextInput("u${UUID.randomUUID()}@example.com")
        field(R.string.auth_password_label).performTextInput("secret-1")
        field(R.string.auth_repeat_password_label).performTextInput("secret-1")
        button(R.string.auth_signup_action).performClick()
        waitFor(text(R.string.onboarding_subtitle))
        field(R.string.username_display_name_label).performTextInput("Ann")
        field(R.string.username_username_label).performTextInput(name())
        // The test waits until Continue is both present and enabled, then clicks it.
        compose.waitUntil(15_000) {
            compose.onAllNodes(hasText(text(R.string.onboarding_continue_action)) and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        button(R.string.onboarding_continue_action).performClick()
        // The open tab's label shows twice: in the bar and as its title.
        waitFor(tab(TopLevelDestination.Groups), 2)
        // After onboarding, the app's own client can read at least one group row from the backend.
        assertTrue(runBlocking { supabase.from("groups").select().decodeList<JsonObject>() }.isNotEmpty())
        // Before the switch, only the bar shows the Contacts label, so the first match is the tab.
        compose.onAllNodesWithText(tab(TopLevelDestination.Contacts))[0].performClick()
        waitFor(tab(TopLevelDestination.Contacts), 2)
    }

    /**
     * The account exists but the password is wrong, so the screen must show the
     * invalid-credentials text.
     */
    @Test fun wrongPasswordShowsTheMappedError() {
        val email = client().newUser()
        launch()
        signIn(email, "not-the-password")
        waitFor(text(R.string.auth_error_invalid_credentials))
    }

    /**
     * This user already has a username, so signing in skips onboarding and opens Groups.
     */
    @Test fun signInWithUsername() {
        val username = name()
        client().newUser(username)
        launch()
        signIn(username, "secret-1")
        waitFor(tab(TopLevelDestination.Groups), 2)
    }

    /**
     * The sign-in button stays disabled with no input and with only the identifier. After
     * switching to sign-up, mismatched passwords show an error. The final check confirms that the
     * address cannot sign in with the first password.
     */
    @Test fun emptyFieldOrMismatchedPasswordsSendNothing() {
        val email = "u${UUID.randomUUID()}@example.com"
        launch()
        button(R.string.auth_signin_action).assertIsNotEnabled()
        field(R.string.auth_email_or_username_label).performTextInput(email)
        button(R.string.auth_signin_action).assertIsNotEnabled()
        compose.onNodeWithText(text(R.string.auth_switch_to_signup)).performClick()
        field(R.string.auth_password_label).performTextInput("secret-1")
        field(R.string.auth_repeat_password_label).performTextInput("secret-2")
        button(R.string.auth_signup_action).performClick()
        waitFor(text(R.string.auth_error_passwords_mismatch))
        // No account was made: the address can't sign in.
        assertTrue(runCatching { runBlocking { client().auth.signInWith(Email) { this.email = email; password = "secret-1" } } }.isFailure)
    }

    /**
     * The Google button starts an activity whose data is the sign-in page. browse then plays the
     * browser, and a new account lands in onboarding.
     */
    @Test fun googleSignInThroughTheBrowser() {
        val account = name()
        launch()
        compose.onNodeWithText(text(R.string.auth_continue_google)).performClick()
        var page: Intent? = null
        compose.waitUntil(15_000) { page = shadowOf(app).nextStartedActivity; page != null }
        browse(page!!.dataString!!, "$account@gmail.com")
        waitFor(text(R.string.onboarding_subtitle))
        // The display name comes from the Google account.
        waitFor(account)
    }

    /**
     * The extra opens the Notifications tab, and the flag reads false afterwards. The test then
     * waits for a subscribed realtime channel on the notifications topic, so the friend add is not
     * missed.
     */
    @Test fun notificationsExtraOpensThatTabWithTheUnreadBadge() {
        val username = name()
        supabase.newUser(username)
        launch(Intent(app, MainActivity::class.java).putExtra(NotificationLaunch.EXTRA_OPEN_NOTIFICATIONS, true))
        waitFor(tab(TopLevelDestination.Notifications), 2)
        assertFalse(NotificationLaunch.openNotifications)
        // Once the app listens, another user adds this one, which notifies them.
        compose.waitUntil(15_000) { supabase.realtime.subscriptions.values.any { it.status.value == RealtimeChannel.Status.SUBSCRIBED && "notifications" in it.topic } }
        // A second user signs up and adds this user by username. That add is what creates the
        // notification behind the "1" badge.
        client().run { newUser(name()); runBlocking { postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", username) }) } }
        waitFor("1")
    }

    /**
     * Here the notification exists before launch, so the badge can only come from the startup
     * sync.
     */
    @Test fun notificationMadeBeforeTheStartShowsOnTheUnreadBadge() {
        val username = name()
        supabase.newUser(username)
        client().run { newUser(name()); runBlocking { postgrest.rpc("add_friend_by_username", buildJsonObject { put("p_username", username) }) } }
        // The app loads what changed while it was closed with its full sync as it comes to the foreground.
        launch()
        waitFor("1")
    }

    /**
     * A failed direct friend insert is written straight into the outbox. The indicator must show
     * it, and Retry must create the friend row on the backend.
     */
    @Test fun failedWriteShowsTheIndicatorAndRetrySendsIt() {
        supabase.newUser(name())
        val friendId = UUID.randomUUID().toString()
        runBlocking {
            LocalDatabase.db.outboxDao().insert(OutboxEntity(UUID.randomUUID().toString(), OutboxEntity.KIND_DIRECT,
                OutboxEntity.STATUS_FAILED, System.currentTimeMillis(), OutboxEntity.TYPE_FRIEND, friendId,
                OutboxEntity.OP_INSERT, """{"id":"$friendId","name":"Bea"}"""))
        }
        launch()
        waitFor(text(R.string.failed_writes_indicator))
        compose.onNodeWithText(text(R.string.failed_writes_indicator)).performClick()
        waitFor(text(R.string.failed_writes_retry))
        compose.onNodeWithText(text(R.string.failed_writes_retry)).performClick()
        compose.waitUntil(15_000) {
            runBlocking { supabase.from("friends").select { filter { eq("id", friendId) } }.decodeList<JsonObject>() }.isNotEmpty()
        }
        // A write the server rejected and undid is told in a notice.
        SyncOrchestrator.notifyRollback()
        waitFor(text(R.string.sync_rollback_message))
    }

    /**
     * A release manifest and file are published through the storage endpoint, and installs are
     * allowed on the package manager. The test passes when the app starts an activity with the APK
     * MIME type. The finally block republishes the versionCode 132 manifest, so later tests on the
     * same backend do not see an update.
     */
    @Test fun newerReleaseOffersAnInstallThatEndsAtTheInstaller() {
        fun publish(path: String, body: String) = (URL("${text(R.string.supabase_url)}/storage/v1/object/releases/$path")
            .openConnection() as HttpURLConnection).run { requestMethod = "POST"; doOutput = true; outputStream.use { it.write(body.toByteArray()) }; responseCode }
        publish("velvoza-1.0.2.apk", "apk")
        publish("latest.json", """{"versionCode":133,"versionName":"1.0.2","apk":"velvoza-1.0.2.apk"}""")
        try {
            shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
            launch()
            waitFor(text(R.string.update_available, "1.0.2"))
            button(R.string.update_action_install).performClick()
            var installer: Intent? = null
            compose.waitUntil(15_000) { installer = shadowOf(app).nextStartedActivity; installer != null }
            assertEquals("application/vnd.android.package-archive", installer!!.type)
        } finally {
            publish("latest.json", """{"versionCode":132,"versionName":"1.0.1","apk":"velvoza-1.0.1.apk"}""")
        }
    }

    /**
     * The other user's personal token is passed in a VIEW intent's p parameter. The app must
     * report the connection under that user's upper-cased display name and list them in its
     * friends rows.
     */
    @Test fun inviteLinkOfAnotherUserEndsAmongContacts() {
        val other = client()
        val otherName = name()
        other.newUser(otherName)
        val token = runBlocking { other.postgrest.rpc("get_or_create_personal_token").decodeAs<String>() }
        supabase.newUser(name())
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://invites.example/invite?p=$token"), app, MainActivity::class.java))
        waitFor(text(R.string.link_connected_with, otherName.uppercase()))
        val friends = runBlocking { supabase.from("friends").select().decodeList<JsonObject>() }
        assertTrue(friends.toString(), friends.any { it.toString().contains(otherName.uppercase()) })
    }
}
