/*
 * Drives the push service the way the system would, under Robolectric. A data-only message goes
 * into onMessageReceived, and the single notification it posts is inspected; that notification's
 * tap intent is then replayed into MainActivity to check that it asks for the notifications
 * screen. A new token goes into onNewToken and is read back from the backend's device_tokens
 * table. The service is built lazily, so it is created only after BackendRule has run for the
 * test.
 */
package com.velvoza.app.fcm

import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.NotificationLaunch
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.remote.supabase
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** The push entry point as the system drives it: a data message in, a token rotation. */
@RunWith(RobolectricTestRunner::class)
class VelvozaMessagingServiceTest {
    @get:Rule val backend = BackendRule()
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val service by lazy { Robolectric.setupService(VelvozaMessagingService::class.java) }

    @Test fun pushedReminderPostsANotificationThatOpensNotifications() {
        service.onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "reminder"); putString("actor_name", "Bea"); putString("amount_minor", "1250")
            putString("description", "Dinner"); putString("notification_id", "n1")
        }))
        // single() fails unless exactly one notification was posted. "android.title" and
        // "android.text" are the framework's extras keys for the title and body. Only the start of
        // the body is checked, so the formatted amount is not pinned here.
        val posted = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Reminder", posted.extras.getString("android.title"))
        assertTrue(posted.extras.getString("android.text")!!.startsWith("Bea reminds you about Dinner"))
        val intent = shadowOf(posted.contentIntent).savedIntent
        // Cleared first, so the assertion below shows that launching with this intent set the
        // flag, not an earlier test.
        NotificationLaunch.openNotifications = false
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().close()
        assertTrue(NotificationLaunch.openNotifications)
    }

    @Test fun newTokenIsRegisteredForTheSignedInUser() = runBlocking {
        AppContextHolder.init(context)
        // A random address gives each run a new signed-in user, so that user's token list starts
        // empty.
        supabase.auth.signUpWith(Email) { email = "u${UUID.randomUUID()}@example.com"; password = "secret-1" }
        service.onNewToken("token-1")
        // Registration may finish after onNewToken returns, so the table is polled for up to ten
        // seconds. The result must be exactly this one token, so a duplicate row also fails.
        val deadline = System.currentTimeMillis() + 10_000
        var tokens: List<String>
        do {
            tokens = supabase.from("device_tokens").select().decodeList<JsonObject>().map { it["token"]!!.jsonPrimitive.content }
        } while (tokens.isEmpty() && System.currentTimeMillis() < deadline)
        assertEquals(listOf("token-1"), tokens)
    }
}
