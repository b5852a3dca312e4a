/*
 * Exercises SupabaseGroupRepository end to end: writes go to the backend and then reach the
 * in-memory Room through a refresh or through realtime. The repository writes on its own scope, so
 * results are polled with eventually rather than read once. The last test gives refreshGroupDetail
 * and refreshAllGroupsIntoRoom a fetch lambda that changes Room and the outbox while it runs, so
 * it can check that the refresh keeps rows the payload has not caught up with.
 */
package com.velvoza.app.data.remote

import androidx.room.Room
import com.velvoza.app.BackendRule
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupTransactionParticipant
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.sync.SyncMutationDto
import com.velvoza.app.data.sync.SyncPushRequest
import com.velvoza.app.otherClient
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.functions.functions
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.RealtimeChannel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** SupabaseGroupRepository against the stand-in backend, with Room in memory. */
@RunWith(RobolectricTestRunner::class)
class SupabaseGroupRepositoryTest {
    @get:Rule val backend = BackendRule()
    private val context get() = RuntimeEnvironment.getApplication()
    /**
     * An alias for the repository object, so its state carries over between tests in the same JVM.
     */
    private val repo = SupabaseGroupRepository

    @Before fun init() {
        AppContextHolder.init(context)
        LocalDatabase.overrideForTest(Room.inMemoryDatabaseBuilder(context, VelvozaDb::class.java).build())
    }

    private suspend fun SupabaseClient.signUp() =
        auth.signUpWith(Email) { email = "u${UUID.randomUUID()}@example.com"; password = "secret-1" }

    /** Polls [read] until it gives a value (the repository's writes run on its own scope). */
    private suspend fun <T : Any> eventually(read: suspend () -> T?): T =
        withTimeout(10_000) { var v = read(); while (v == null) { delay(50); v = read() }; v }

    @Test fun groupWithMemberAndExpenseReachesRoomWithBalances() = runBlocking {
        supabase.signUp()
        val group = repo.createGroup("Flat", GroupCategory.HOME, true, "EUR")
        val friend = UUID.randomUUID().toString()
        // Pushing the friend through sync-push puts the friend row on the server, so it can be
        // added to the group.
        supabase.functions.invoke("sync-push", SyncPushRequest(listOf(SyncMutationDto("k-$friend", "direct",
            entityType = "friend", entityId = friend, operation = "upsert",
            payload = buildJsonObject { put("id", friend); put("name", "Ben"); put("status", "added") }))))
        repo.addGroupMember(group, friend)
        // Waits for two member rows, the creator's and Ben's.
        val rows = eventually { repo.queryGroupMemberRows(group).takeIf { it.size == 2 } }
        // The signed-in user's row is the one with a profileId. Ben's row is found by its
        // friendId.
        val me = rows.first { it.profileId != null }.id
        val ben = rows.first { it.friendId == friend }.id
        // A 3000 expense paid by the creator and split equally between two members gives two
        // shares of 1500.
        repo.createGroupExpense(group, "Dinner", "RESTAURANT", null, 3000, "equal", System.currentTimeMillis(), me,
            listOf(GroupTransactionParticipant(me, 1500), GroupTransactionParticipant(ben, 1500)))
        eventually { repo.queryGroupTransactions(group).singleOrNull() }

        // The assertions after the refresh read only Room flows, so they check what the refresh
        // wrote into Room.
        repo.refreshAllGroupsIntoRoom()
        assertEquals("Flat", repo.observeGroupRoom(group).first()?.name)
        assertEquals(listOf("Tu", "Ben"), repo.observeGroupMembersRoom(group).first().map { it.name })
        val tx = repo.observeGroupTransactionsRoom(group).first().single()
        assertEquals("Dinner" to listOf(me to 1500, ben to 1500), tx.description to tx.participants.map { it.memberId to it.shareMinor })
        // The two values expected are 3000 and 1500, the same numbers as the expense total and
        // each member's share in this setup.
        assertEquals(GroupBalance(3000, 1500), repo.observeGroupBalancesRoom().first()[group])

        // Ben still owes his share: the server refuses, with the code the remove-member toast matches.
        val error = runCatching { repo.removeGroupMember(ben) }.exceptionOrNull()
        // Only the error message is checked, for the NOT_SETTLED code.
        assertTrue(error?.message.orEmpty().contains("NOT_SETTLED"))
    }

    @Test fun anotherUsersJoinReachesRoomThroughRealtime() = runBlocking {
        supabase.signUp()
        val group = repo.createGroup("Trip", GroupCategory.OTHER, true, "EUR")
        val code = repo.fetchJoinCode(group)!!
        // Every global channel must be SUBSCRIBED before the other user joins, or the insert could
        // happen before anyone listens for it.
        repo.startGlobalGroupRealtime()
        eventually {
            repo.globalChannels.takeIf { c -> c.isNotEmpty() && c.all { it.status.value == RealtimeChannel.Status.SUBSCRIBED } }
        }
        // A second client with its own session, so the join is done by a different user from the
        // repository's.
        val other = otherClient()
        other.signUp()
        other.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", code) })
        val joined = other.auth.currentUserOrNull()!!.id
        // Waits until Room holds a member row for the user who joined, which can only have come in
        // through realtime because no refresh is run.
        eventually { repo.db.groupMemberDao().observeGroupMembers(group).first().firstOrNull { it.profileId == joined } }
        repo.stopGlobalGroupRealtime()
    }

    /**
     * Olives has updatedAt 1 and a pending rpc entry in the outbox. The fetch lambda marks that
     * entry sent and returns a payload with the groceries list but no items.
     */
    @Test fun anItemWhoseAddIsSentWhileTheRefreshFetchesIsKept() = runBlocking {
        repo.db.shoppingListItemDao().upsert(ShoppingListItemEntity("olives", "groceries", "Olives", updatedAt = 1))
        repo.db.outboxDao().insert(OutboxEntity("add", "rpc", "PENDING", 1, "shopping_list_item", "olives"))
        // The add reaches the server after the fetch read the items: the payload lacks it and the entry is sent.
        repo.refreshGroupDetail("flat") {
            repo.db.outboxDao().markSent("add")
            SupabaseGroupRepository.GroupDetailPayload(null, emptyList(), emptyList(), emptyList(), listOf(ShoppingListRow("groceries", "flat")))
        }
        assertNull(repo.db.shoppingListItemDao().getById("olives")!!.deletedAt)
        // The full refresh: an item and a list added and sent while its fetch runs are newer than the payload,
        // and so is an item ticked meanwhile, which the payload still lists unticked.
        repo.refreshAllGroupsIntoRoom {
            repo.db.shoppingListItemDao().upsert(ShoppingListItemEntity("bread", "groceries", "Bread", updatedAt = System.currentTimeMillis()))
            repo.db.shoppingListDao().upsert(ShoppingListEntity("pantry", "flat", "Pantry", updatedAt = System.currentTimeMillis()))
            repo.db.shoppingListItemDao().upsert(ShoppingListItemEntity("olives", "groceries", "Olives", checked = true, updatedAt = System.currentTimeMillis()))
            SupabaseGroupRepository.FullSyncPayload(emptyList(), emptyList(), emptyList(), emptyList(), listOf(ShoppingListRow("groceries", "flat")),
                shoppingListItems = listOf(ShoppingListItemRow("olives", "groceries", "Olives")))
        }
        assertNull(repo.db.shoppingListItemDao().getById("bread")!!.deletedAt)
        assertNull(repo.db.shoppingListDao().getById("pantry")!!.deletedAt)
        assertTrue(repo.db.shoppingListItemDao().getById("olives")!!.checked)
    }
}
