/*
 * Checks the app's shared supabase client against the backend directly, with no repositories or
 * Room involved: email sign-up and sign-in, the error text shown for a wrong password, group
 * visibility between users, per-mutation results from the sync-push function, and realtime
 * inserts. Each test signs up a random account on that shared client, and a second sign-up
 * switches the session to the new user.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.BackendRule
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.sync.SyncMutationDto
import com.velvoza.app.data.sync.SyncPushRequest
import com.velvoza.app.data.sync.SyncPushResponse
import com.velvoza.app.otherClient
import com.velvoza.app.ui.screens.authErrorMessage
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import io.github.jan.supabase.SupabaseClient
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** The app's `supabase` client against the backend: auth, a table read, sync-push, realtime. */
@RunWith(RobolectricTestRunner::class)
class SupabaseTest {
    @get:Rule val backend = BackendRule()
    private val context get() = RuntimeEnvironment.getApplication()

    @Before fun init() = AppContextHolder.init(context)

    /**
     * Returns the random address, so a test can sign in again with the same account.
     */
    private suspend fun SupabaseClient.signUp(): String {
        val address = "u${UUID.randomUUID()}@example.com"
        auth.signUpWith(Email) { email = address; password = "secret-1" }
        return address
    }

    /**
     * The create_group RPC returns the new group's id, decoded as a String.
     */
    private suspend fun createGroup(): String = supabase.postgrest.rpc("create_group", buildJsonObject {
        put("p_name", "Flat"); put("p_category", "HOME"); put("p_allow_all_edit", true); put("p_currency", "EUR")
    }).decodeAs<String>()

    /**
     * Selects every group row the current session can read and keeps only the ids.
     */
    private suspend fun groupIds(): List<String> = supabase.from("groups").select()
        .decodeList<JsonObject>().map { it["id"]!!.jsonPrimitive.content }

    @Test fun signUpSignOutAndSignInAgain() = runBlocking {
        val address = supabase.signUp()
        val id = supabase.auth.currentUserOrNull()!!.id
        supabase.auth.signOut()
        assertNull(supabase.auth.currentUserOrNull())
        supabase.auth.signInWith(Email) { email = address; password = "secret-1" }
        assertEquals(id, supabase.auth.currentUserOrNull()?.id)
    }

    @Test fun wrongPasswordIsInvalidCredentials() = runBlocking {
        val address = supabase.signUp()
        supabase.auth.signOut()
        val error = runCatching { supabase.auth.signInWith(Email) { email = address; password = "wrong-1" } }.exceptionOrNull()
        assertEquals(context.getString(R.string.auth_error_invalid_credentials), authErrorMessage(error!!, context))
    }

    @Test fun createdGroupIsSeenByItsMemberOnly() = runBlocking {
        supabase.signUp()
        val group = createGroup()
        assertEquals(listOf(group), groupIds())
        // The second sign-up makes a different user current, and that user must see none of the
        // first user's groups.
        supabase.signUp()
        assertEquals(emptyList<String>(), groupIds())
    }

    @Test fun syncPushAnswersEachMutation() = runBlocking {
        supabase.signUp()
        val friend = UUID.randomUUID().toString()
        val good = SyncMutationDto("k-good", "direct", entityType = "friend", entityId = friend, operation = "upsert",
            payload = buildJsonObject { put("id", friend); put("name", "Ada"); put("status", "added") })
        // The transaction names a friend_id the user does not own, so the server must reject this
        // mutation while still accepting the other one in the same request.
        val forbidden = SyncMutationDto("k-bad", "direct", entityType = "friend_transaction", entityId = "t1",
            operation = "insert", payload = buildJsonObject { put("friend_id", "not-mine"); put("amount_minor", 5) })
        // Decodes the function's raw body into SyncPushResponse and keeps the list of per-mutation
        // results.
        suspend fun push(vararg m: SyncMutationDto) = Json.decodeFromString<SyncPushResponse>(
            supabase.functions.invoke("sync-push", SyncPushRequest(m.toList())).bodyAsText()).results
        val results = push(good, forbidden)
        // Results come back in the order the mutations were sent: ok for the first, error for the
        // second.
        assertEquals(listOf("ok", "error"), results.map { it.status })
        assertEquals("forbidden", results[1].error)
        // Sending the same mutation again, with the same key k-good, still gives ok and leaves one
        // friend row rather than two.
        assertEquals("ok", push(good).single().status)
        assertEquals(1, supabase.from("friends").select().decodeList<FriendRow>().size)
    }

    @Test fun realtimeDeliversAnotherUsersInsert() = runBlocking {
        supabase.signUp()
        val group = createGroup()
        // The join code is read from group_join_codes, where create_group leaves one for the new
        // group.
        val code = supabase.from("group_join_codes").select { filter { eq("group_id", group) } }
            .decodeSingle<JoinCodeRow>().code
        val channel = supabase.channel("members_$group")
        val insert = async {
            // The insert listener is declared before subscribe, as the channel's change flows are
            // set up ahead of subscribing. The filter limits events to this group's members.
            channel.postgresChangeFlow<PostgresAction.Insert>("public") {
                table = "group_members"; filter("group_id", FilterOperator.EQ, group)
            }.first()
        }
        channel.subscribe(blockUntilSubscribed = true)
        val other = otherClient()
        other.signUp()
        other.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", code) })
        // The record is the inserted row, whose profile_id must be the other user's id.
        val row = withTimeout(10_000) { insert.await() }.record
        assertEquals(other.auth.currentUserOrNull()!!.id, row["profile_id"]!!.jsonPrimitive.content)
        supabase.realtime.removeChannel(channel)
    }
}
