/*
 * Tests the outbox path: writes go into the Room outbox, drains send them through OutboxSync's
 * push client, and SyncDrainWorker runs under a test WorkManager with a synchronous executor.
 * Tests swap syncPushClient to make the server unreachable or make it reject writes, and reset
 * puts back the client captured when the class is built. The group tests use two users:
 * othersGroupWithExpense sets up the other user's group, joins it as the app's user, and leaves an
 * expense for the delete and realtime checks.
 */
package com.velvoza.app.data.sync

import androidx.room.Room
import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.velvoza.app.BackendRule
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.remote.supabase
import com.velvoza.app.otherClient
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.providers.builtin.Email
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.IOException
import java.util.UUID

/** The outbox, its worker and the account-wide realtime against the stand-in backend (stubs/). */
@RunWith(RobolectricTestRunner::class)
class SyncTest {
    @get:Rule val backend = BackendRule()
    private val context get() = RuntimeEnvironment.getApplication()
    private val outbox get() = LocalDatabase.db.outboxDao()
    /**
     * Taken when the test instance is built, before any test swaps the client, so it holds the
     * client that reaches the backend.
     */
    private val online = OutboxSync.syncPushClient

    @Before fun init() {
        AppContextHolder.init(context)
        LocalDatabase.overrideForTest(Room.inMemoryDatabaseBuilder(context, VelvozaDb::class.java).build())
        // SynchronousExecutor runs each work request on the thread that starts it, so its state
        // can be read straight after.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    }

    /**
     * Stopping the orchestrator and clearing appContext keeps drains started in one test from
     * running into the next.
     */
    @After fun reset() {
        SyncOrchestrator.stop()
        OutboxSync.syncPushClient = online
        OutboxSync.appContext = null
    }

    /** Answers every sync-push call as [answer] does (the server unreachable, or refusing each mutation). */
    private fun pushAnswers(answer: (SyncPushRequest) -> SyncPushResponse) {
        OutboxSync.syncPushClient = object : OutboxSync.SyncPushClient {
            override suspend fun send(request: SyncPushRequest) = answer(request)
        }
    }

    private suspend fun SupabaseClient.signUp(): String {
        auth.signUpWith(Email) { email = "u${UUID.randomUUID()}@example.com"; password = "secret-1" }
        return auth.currentUserOrNull()!!.id
    }

    /**
     * Polls check every 50 ms and gives up after 15 seconds.
     */
    private suspend fun until(check: suspend () -> Boolean) = withTimeout(15_000) { while (!check()) delay(50) }

    private fun JsonObject.s(key: String) = this[key]!!.jsonPrimitive.content

    /** Another user's group (deleting others' expenses turned off) with one of their expenses; the app's user joins it. */
    private suspend fun othersGroupWithExpense(): Triple<SupabaseClient, String, String> {
        val other = otherClient()
        other.signUp()
        val group = other.postgrest.rpc("create_group", buildJsonObject { put("p_name", "Flat"); put("p_currency", "EUR") })
            .decodeAs<String>()
        other.postgrest.rpc("set_group_permissions", buildJsonObject { put("p_id", group); put("p_allow_delete", false) })
        val code = other.from("group_join_codes").select { filter { eq("group_id", group) } }.decodeSingle<JsonObject>().s("code")
        supabase.signUp()
        supabase.postgrest.rpc("join_group_by_code", buildJsonObject { put("p_code", code) })
        return Triple(other, group, expense(other, group))
    }

    private suspend fun expense(by: SupabaseClient, group: String): String {
        val members = by.from("group_members").select { filter { eq("group_id", group) } }.decodeList<JsonObject>()
        // The payer is the member row whose profile_id is the creating client's own user.
        val payer = members.single { it["profile_id"]?.jsonPrimitive?.content == by.auth.currentUserOrNull()!!.id }.s("id")
        val id = UUID.randomUUID().toString()
        by.postgrest.rpc("create_group_expense", buildJsonObject {
            put("p_id", id); put("p_group_id", group); put("p_description", "Rent"); put("p_total_minor", 1000)
            put("p_split_type", "equal"); put("p_payer_member_id", payer)
            put("p_participants", buildJsonArray {
                // Each member gets 1000 divided by the member count with integer division, so two
                // members get 500 each.
                members.forEach { m -> add(buildJsonObject { put("member_id", m.s("id")); put("share_minor", 1000 / members.size) }) }
            })
        })
        return id
    }

    @Test fun writeWhileUnreachableWaitsInTheOutboxAndTheDrainWorkSendsIt() = runBlocking {
        supabase.signUp()
        SyncOrchestrator.start(context)
        pushAnswers { throw IOException("unreachable") }
        val friend = SupabaseFriendRepository.addFriend("Ada", null, FriendStatus.ADDED)
        val workManager = WorkManager.getInstance(context)
        val driver = WorkManagerTestInitHelper.getTestDriver(context)!!
        // The write enqueues the unique drain work. Its single entry is taken once it appears,
        // with one periodic drain beside it.
        until { workManager.getWorkInfosForUniqueWork("outbox_drain_now").get().isNotEmpty() }
        val work = workManager.getWorkInfosForUniqueWork("outbox_drain_now").get().single().id
        assertEquals(1, workManager.getWorkInfosForUniqueWork("outbox_drain_periodic").get().size)
        assertEquals(1, outbox.countPending())
        val info = { workManager.getWorkInfoById(work).get()!!.let { it.state to it.runAttemptCount } }
        // With a network but no server the worker asks for a retry; failed calls spend no retries.
        driver.setAllConstraintsMet(work)
        until { info() == (WorkInfo.State.ENQUEUED to 1) }
        assertEquals(listOf(0), outbox.pending(10).map { it.attempts })

        OutboxSync.syncPushClient = online
        // The retry is queued again once the network (re)appears.
        until { driver.setAllConstraintsMet(work); info().first == WorkInfo.State.SUCCEEDED }
        assertEquals(0, outbox.countPending())
        assertEquals(listOf(friend.id), supabase.from("friends").select().decodeList<JsonObject>().map { it.s("id") })
    }

    @Test fun transientRejectsStayPendingUntilTheRetryLimitThenTheEntryIsFailed() = runBlocking {
        supabase.signUp()
        pushAnswers { r -> SyncPushResponse(r.mutations.map { SyncResultDto(it.idempotencyKey, "error", "write_failed") }) }
        val friend = SupabaseFriendRepository.addFriend("Ada", null, FriendStatus.ADDED)
        // The write's own drain is the first try.
        until { outbox.pending(10).singleOrNull()?.attempts == 1 }
        // Gives the write's own drain time to finish before the worker runs, so the two do not
        // overlap.
        delay(200)
        val worker = TestListenableWorkerBuilder.from(context, SyncDrainWorker::class.java).build()
        // Four more runs still return retry and leave no entry failed. The fifth returns success
        // and leaves the entry failed with 5 attempts.
        repeat(4) { assertEquals(ListenableWorker.Result.retry(), worker.doWork()) }
        assertEquals(emptyList<Any>(), outbox.observeFailed().first())
        assertEquals(ListenableWorker.Result.success(), worker.doWork())
        assertEquals(listOf(friend.id to 5), outbox.observeFailed().first().map { it.entityId to it.attempts })
    }

    @Test fun aWriteQueuedWhileADrainSendsIsSentWhenThatDrainEnds() = runBlocking {
        supabase.signUp()
        var ben: String? = null
        OutboxSync.syncPushClient = object : OutboxSync.SyncPushClient {
            override suspend fun send(request: SyncPushRequest): SyncPushResponse {
                // Only the first send does this, because ben is null only until the second friend
                // has been added.
                if (ben == null) {
                    // A second write and its drain arrive while this batch is on its way.
                    ben = SupabaseFriendRepository.addFriend("Ben", null, FriendStatus.ADDED).id
                    // The second drain starts while the first batch is still in flight. Both
                    // friends must still reach the server.
                    until { outbox.countPending() == 2 }
                    OutboxSync.drainOutbox()
                }
                return online.send(request)
            }
        }
        val ada = SupabaseFriendRepository.addFriend("Ada", null, FriendStatus.ADDED)
        until { ben != null && outbox.countPending() == 0 }
        assertEquals(setOf(ada.id, ben), supabase.from("friends").select().decodeList<JsonObject>().map { it.s("id") }.toSet())
    }

    @Test fun forbiddenDeleteIsRolledBackInRoomWithOneNotice() = runBlocking {
        val (_, _, tx) = othersGroupWithExpense()
        SupabaseGroupRepository.refreshAllGroupsIntoRoom()
        val dao = LocalDatabase.db.groupTransactionDao()
        assertEquals(null, dao.getById(tx)!!.deletedAt)
        var notices = 0
        // The collector is started at once on IO, so it is already listening before the delete can
        // raise a notice.
        val collector = launch(Dispatchers.IO, CoroutineStart.UNDISPATCHED) { SyncOrchestrator.rollbackNotices.collect { notices++ } }
        // The other user's group has deleting turned off, so the server refuses this delete.
        SupabaseGroupRepository.deleteGroupTransaction(tx)
        // The delete must be undone in Room, raise one notice and leave no pending entry.
        until { notices == 1 && dao.getById(tx)!!.deletedAt == null && outbox.countPending() == 0 }
        // The extra wait lets any second notice arrive, so the count of 1 below is checked after
        // it would have come.
        delay(500)
        assertEquals(1, notices)
        assertEquals(emptyList<Any>(), outbox.observeFailed().first())
        collector.cancel()
    }

    @Test fun anotherUsersExpenseArrivesInRoomThroughGlobalRealtime() = runBlocking {
        val (other, group, _) = othersGroupWithExpense()
        GlobalRealtime.stop() // what an earlier test in this JVM left running, as a fresh process has none
        GlobalRealtime.start(supabase.auth.currentUserOrNull()!!.id)
        // This start's channels (an earlier test's may still be on their way out).
        until { SupabaseGroupRepository.globalChannels.let { c -> c.isNotEmpty() && c.all { it.status.value == RealtimeChannel.Status.SUBSCRIBED } } }
        // The expense is added only after every channel is subscribed, so its row can reach Room
        // only through realtime.
        val tx = expense(other, group)
        until { LocalDatabase.db.groupTransactionDao().getById(tx) != null }
        GlobalRealtime.stop()
    }
}
