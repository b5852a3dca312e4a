/*
 * Drives the contact, invite, reminder and username sign-in flows through the Supabase repository
 * objects and one Compose sheet, against a real backend and an in-memory Room. Each test signs up
 * fresh accounts with random emails, and each sign-up or sign-in switches the one shared supabase
 * session, so the order of newUser and signIn calls decides whose view a step sees. Results are
 * read from the repositories' flows, with withTimeout so a missing result fails the test rather
 * than hanging it. One test queues writes while the push client is swapped for a failing one, and
 * two others feed the refresh a fetcher that changes Room while the fetch runs.
 */
package com.velvoza.app.data.remote

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.room.Room
import com.velvoza.app.BackendRule
import com.velvoza.app.MainActivity
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.sync.OutboxSync
import com.velvoza.app.data.sync.SyncPushRequest
import com.velvoza.app.data.sync.SyncPushResponse
import com.velvoza.app.ui.components.AddByUsernameSheetContent
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.auth.status.SessionStatus
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.UUID

/** Contacts, invites, reminders and username sign-in through the repositories, against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class ContactRepositoriesTest {
    /**
     * Order 0 makes the backend rule the outer one, so the backend is set up before the Compose
     * rule and torn down after it.
     */
    @get:Rule(order = 0) val backend = BackendRule()
    // Effects resume on the test thread, as on a device's main thread (the default test dispatcher is unconfined).
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val compose = createComposeRule(StandardTestDispatcher())
    private val context get() = RuntimeEnvironment.getApplication()

    private class User(val id: String, val email: String, val username: String)

    /**
     * Each test gets its own in-memory Room and calls the repositories' reset hooks, so contacts
     * and notifications from an earlier test are not carried into the next.
     */
    @Before fun init() {
        AppContextHolder.init(context)
        LocalDatabase.overrideForTest(Room.inMemoryDatabaseBuilder(context, VelvozaDb::class.java).build())
        SupabaseFriendRepository.resetFriendsProjectionForTest()
        SupabaseNotificationRepository.resetNotificationsProjectionForTest()
    }

    /** Signs up a new account with a username and display name; it stays signed in. */
    private suspend fun newUser(name: String): User {
        // A random address makes each sign-up a new account, even though every test shares one
        // backend.
        val email = "u${UUID.randomUUID()}@example.com"
        supabase.auth.signUpWith(Email) { this.email = email; password = PASSWORD }
        // The username is "u" followed by the first 8 characters of a UUID, for example
        // "u3f2a9c1b", which is short and very unlikely to be taken already.
        val username = "u" + UUID.randomUUID().toString().take(8)
        assertTrue(SupabaseProfileRepository.setProfileIdentity(username, name).ok)
        // The id is read after sign-up because sign-up leaves the new account signed in.
        return User(supabase.auth.currentUserOrNull()!!.id, email, username)
    }

    private suspend fun signIn(u: User) = supabase.auth.signInWith(Email) { email = u.email; password = PASSWORD }

    /** The signed-in user's contacts after a refresh, once the one named [name] is among them. */
    private suspend fun contactNamed(name: String) = withTimeout(10_000) {
        SupabaseFriendRepository.refresh()
        SupabaseFriendRepository.friends.first { list -> list.any { it.linkedDisplayName == name } }
            .first { it.linkedDisplayName == name }
    }

    @Test fun addByUsernameSheetAddsTheContactAndShowsTheWrongUsername() {
        // Ann signs up after Bob, so Ann is the signed-in user who adds Bob.
        val bob = runBlocking { newUser("Bob").also { newUser("Ann") } }
        var added = false
        compose.setContent { AddByUsernameSheetContent(onAdded = { added = true }, onClose = {}) }
        // Clears the text field and types the username, then taps the add button and afterwards
        // the OK button. Clearing the field first lets the second call replace the first username
        // rather than add to it.
        fun send(username: String) {
            compose.onNode(hasSetTextAction()).performTextClearance()
            compose.onNode(hasSetTextAction()).performTextInput(username)
            compose.onNodeWithText(context.getString(R.string.username_add_action)).performClick()
            compose.onNodeWithText(context.getString(R.string.common_ok)).performClick()
        }
        // The nobody_ prefix makes a username that belongs to no account, so the sheet must show
        // the not-found text before the real username is tried.
        send("nobody_${bob.username}")
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasText(context.getString(R.string.username_not_found))).fetchSemanticsNodes().isNotEmpty()
        }
        send(bob.username)
        // added is set only by the sheet's onAdded callback, so this waits for the sheet itself to
        // report success.
        compose.waitUntil(10_000) { added }
        assertEquals(bob.id, runBlocking { contactNamed("Bob") }.linkedProfileId)
    }

    @Test fun personalInviteLinkLinksBothSides() = runBlocking {
        val ann = newUser("Ann")
        // Ann, the signed-in user, gets a personal token, and the web link built from it is what a
        // device would open.
        val link = SupabaseInviteRepository.personalInviteWebLink(SupabaseInviteRepository.getOrCreatePersonalToken()!!)
        // The app reads the link as a device would hand it over.
        Robolectric.buildActivity(MainActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().close()
        val token = PendingInvite.personalToken!!
        val bob = newUser("Bob")
        // A redeem cancelled in flight (its screen went away) ends as a cancellation, not as a refused code.
        val cancelled = async(start = CoroutineStart.UNDISPATCHED) { SupabaseInviteRepository.redeem("WRONG1") }
        cancelled.cancel()
        assertTrue(runCatching { cancelled.await() }.exceptionOrNull() is CancellationException)
        // The redeem is done by Bob, the user signed in now, and it returns the inviter's display
        // name.
        assertEquals("Ann", SupabaseInviteRepository.redeem(token))
        assertEquals(ann.id, contactNamed("Ann").linkedProfileId)
        // The other side of the link: Ann, once signed back in, must see Bob as a contact.
        signIn(ann)
        assertEquals(bob.id, contactNamed("Bob").linkedProfileId)
    }

    @Test fun reminderArrivesUnreadAndMarkAsReadClearsIt() = runBlocking {
        val bob = newUser("Bob")
        val ann = newUser("Ann")
        // Ann is signed in at this point, so Ann adds Bob and records a transaction with him.
        SupabaseFriendRepository.addFriendByUsername(bob.username)
        val friend = contactNamed("Bob")
        SupabaseFriendRepository.addTransaction(friend.id, 1500, "Pizza", null, null, 3000L, "equal", true, System.currentTimeMillis())
        val tx = withTimeout(10_000) {
            SupabaseFriendRepository.friends.first { l -> l.any { it.transactions.isNotEmpty() } }
                .first { it.transactions.isNotEmpty() }.transactions.single()
        }
        // The write waits in the outbox until a drain pushes it.
        while (LocalDatabase.db.outboxDao().countPending() == 0) delay(20)
        OutboxSync.drainOutbox()
        assertTrue(SupabaseFriendRepository.sendReminder(tx.id))

        signIn(bob)
        SupabaseNotificationRepository.refresh()
        // Ann adding Bob told him so too: two unread notices.
        val reminder = withTimeout(10_000) { SupabaseNotificationRepository.notifications.first { it.size == 2 } }
            .single { it.type == "reminder" }
        assertEquals(ann.id, reminder.actorProfileId)
        // Both notices start unread, so marking one as read must bring the count from 2 to 1.
        assertEquals(2, SupabaseNotificationRepository.unreadCount())
        SupabaseNotificationRepository.markAsRead(reminder.id)
        // Waits until the flow itself shows the notice as read before the unread count is checked.
        withTimeout(10_000) { SupabaseNotificationRepository.notifications.first { l -> l.single { it.id == reminder.id }.isRead } }
        assertEquals(1, SupabaseNotificationRepository.unreadCount())
    }

    @Test fun aSettleTheServerRefusesWaitsInTheOutbox() = runBlocking {
        newUser("Ann")
        val online = OutboxSync.syncPushClient
        // Offline: the contact and its expense wait in the outbox, so the server doesn't know the expense yet.
        OutboxSync.syncPushClient = object : OutboxSync.SyncPushClient {
            // Each push throws IOException, so every write stays queued in the outbox.
            override suspend fun send(request: SyncPushRequest): SyncPushResponse = throw IOException("unreachable")
        }
        val eve = SupabaseFriendRepository.addFriend("Eve", null, FriendStatus.ADDED)
        SupabaseFriendRepository.addTransaction(eve.id, 1500, "Pizza", null, null, 3000L, "equal", true, System.currentTimeMillis())
        val outbox = LocalDatabase.db.outboxDao()
        // Adding the transaction writes to the outbox without waiting, so the test polls until the
        // transaction's entry is there.
        while (outbox.pending(100).none { it.entityType == "friend_transaction" }) delay(20)
        val tx = outbox.pending(100).first { it.entityType == "friend_transaction" }.entityId!!
        settleTransactionBlock(tx)
        val queued = outbox.pending(100).filter { it.kind == "rpc" }.map { it.rpcName to it.entityId }
        // The online client is put back before the assertion, so a failing assertion does not
        // leave the shared client broken for later tests.
        OutboxSync.syncPushClient = online
        // Exactly one rpc entry must be queued: the settle of this transaction.
        assertEquals(listOf("settle_friend_transaction" to tx), queued)
    }

    @Test fun signInWithUsernameThroughSignin() = runBlocking {
        val bob = newUser("Bob")
        // Signing out first means the session checked below can come only from the username
        // sign-in.
        supabase.auth.signOut()
        val wrong = runCatching { SupabaseProfileRepository.signInWithUsername(bob.username, "wrong-1") }.exceptionOrNull()
        assertEquals("Invalid login credentials", wrong?.message)
        // Spaces around the username must not stop the sign-in.
        SupabaseProfileRepository.signInWithUsername(" ${bob.username} ", PASSWORD)
        // The imported tokens become the session once the client has checked them.
        val session = withTimeout(10_000) { supabase.auth.sessionStatus.first { it is SessionStatus.Authenticated } }
        assertEquals(bob.id, (session as SessionStatus.Authenticated).session.user?.id)
    }

    private companion object {
        const val PASSWORD = "secret-1"
    }

    /**
     * Pizza has updatedAt 1 and a pending add in the outbox, and the fetcher returns an empty
     * payload. The refresh must not soft-delete a row because the payload lacks it, whether its
     * add was sent during the fetch (pizza) or the row was written during the fetch (taxi).
     */
    @Test fun aTransactionAddedWhileTheRefreshFetchesIsKept() = runBlocking {
        val db = LocalDatabase.db
        db.friendTransactionDao().upsert(FriendTransactionEntity("pizza", "me", "bea", 700, occurredOn = "2026-12-01", updatedAt = 1))
        db.outboxDao().insert(OutboxEntity("add", "direct", "PENDING", 1, "friend_transaction", "pizza"))
        // Pizza's add is sent, and Taxi added and sent, while the fetch runs: the payload lacks both.
        SupabaseFriendRepository.refreshIntoRoom("me", object : SupabaseFriendRepository.FriendsSyncFetcher {
            override suspend fun fetch(ownerId: String): SupabaseFriendRepository.FriendsSyncPayload {
                db.outboxDao().markSent("add")
                db.friendTransactionDao().upsert(FriendTransactionEntity("taxi", "me", "bea", 1200, occurredOn = "2026-12-01", updatedAt = System.currentTimeMillis()))
                return SupabaseFriendRepository.FriendsSyncPayload(emptyList(), emptyList(), emptyList())
            }
        })
        // Both rows must still have a null deletedAt.
        assertEquals(listOf(null, null), listOf("pizza", "taxi").map { db.friendTransactionDao().getById(it)!!.deletedAt })
    }
}
