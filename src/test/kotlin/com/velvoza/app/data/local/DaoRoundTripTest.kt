/*
 * Round-trip tests for each Room DAO on an in-memory database under Robolectric. Each test first
 * turns the DAO's flows into channels with `watch`, so that emissions after later writes are
 * buffered. It then writes rows and waits with `until` for an emission that shows the change,
 * because Room can re-emit unchanged rows. Direct queries are checked alongside, then rows are
 * tombstoned to show which queries filter on `deletedAt` and which do not. `test` bounds each body
 * with a timeout and cancels the watching coroutines so `runBlocking` can return, and `close`
 * releases the database after every test.
 */
package com.velvoza.app.data.local

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.velvoza.app.data.local.dao.ShoppingListTxLink
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.GroupEntity
import com.velvoza.app.data.local.entity.GroupMemberEntity
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import com.velvoza.app.data.local.entity.NotificationEntity
import com.velvoza.app.data.local.entity.OutboxEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Every DAO through its _Impl on a real (in-memory) Room database: write, query, a Flow that
 * re-emits after the write, and the soft delete.
 */
@RunWith(RobolectricTestRunner::class)
class DaoRoundTripTest {
    /**
     * JUnit makes a new test-class instance per test method, so every test starts with an empty
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), VelvozaDb::class.java).build()

    @After fun close() = db.close()

    /**
     * The timeout turns an `until` that never matches into a failure instead of a hang. Cancelling
     * the children stops the `produceIn` collectors, which never end on their own; without that,
     * `runBlocking` would keep waiting for them.
     */
    private fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking<Unit> {
        // The watched flows run until the end of the block.
        withTimeout(20_000) { block(); coroutineContext.cancelChildren() }
    }

    /**
     * `produceIn` starts collecting in this scope at once, so emissions that come before the first
     * `receive` are buffered, not lost.
     */
    private fun <T> CoroutineScope.watch(flow: Flow<T>) = flow.produceIn(this)

    /** Receives until an emission satisfies [p]; Room may emit the same rows more than once. */
    private suspend fun <T> ReceiveChannel<T>.until(p: (T) -> Boolean): T {
        // Loops with no bound of its own; only the timeout in `test` stops a predicate that never
        // matches.
        while (true) receive().let { if (p(it)) return it }
    }

    @Test fun profiles() = test {
        val dao = db.profileDao()
        val one = watch(dao.observeProfile("p1"))
        val all = watch(dao.observeAllProfiles())
        // The first emission comes before any write, so it is null.
        assertNull(one.receive())
        val p = ProfileEntity("p1", "ana", "Ana", null, updatedAt = 1)
        dao.upsert(p)
        assertEquals(p, one.until { it != null })
        // p2 is written already tombstoned.
        dao.upsertAll(listOf(p.copy(displayName = "Anna", updatedAt = 2), ProfileEntity("p2", updatedAt = 2, deletedAt = 2)))
        assertEquals("Anna", dao.getById("p1")!!.displayName)
        // The list view leaves out the tombstoned p2, while `getById` below still returns it.
        assertEquals(listOf("p1"), all.until { it.any { e -> e.displayName == "Anna" } }.map { it.id })
        assertNotNull(dao.getById("p2"))
    }

    @Test fun outbox() = test {
        val dao = db.outboxDao()
        val failed = watch(dao.observeFailed())
        fun entry(id: String, at: Long) = OutboxEntity(id, "direct", "PENDING", at, entityType = "friend", entityId = "f-$id")
        dao.insert(entry("b", 2))
        dao.insert(entry("a", 1))
        // A second insert with an existing id fails instead of replacing the row.
        assertTrue(runCatching { dao.insert(entry("a", 3)) }.isFailure)
        // The oldest timestamp comes first: a (1) is returned before b (2), even though b was
        // inserted first.
        assertEquals(listOf("a"), dao.pending(limit = 1).map { it.id })
        assertEquals(2, dao.countPending())
        dao.markFailed("a")
        assertEquals(listOf("a"), failed.until { it.isNotEmpty() }.map { it.id })
        dao.markSent("b")
        // Only entity ids from entries that are not sent remain: failed a counts, sent b does not,
        // and the type filter leaves "shopping_list" empty.
        assertEquals(listOf("f-a"), dao.unresolvedEntityIds("friend"))
        assertEquals(emptyList<String>(), dao.unresolvedEntityIds("shopping_list"))
        dao.bumpAttempt("a")
        dao.markPending("a")
        // After the bump and reset, a is pending again with 1 attempt, and sent b stays out of the
        // pending list.
        assertEquals(listOf(1), dao.pending(limit = 10).map { it.attempts })
        dao.deleteById("a")
        assertEquals(0, dao.countPending())
        failed.until { it.isEmpty() }
    }

    @Test fun groupsAndMembers() = test {
        val groups = db.groupDao()
        val members = db.groupMemberDao()
        // Groups are matched to "me" through member rows with that profile; g2 is archived and
        // appears only in the archived view.
        val active = watch(groups.observeActiveGroups("me"))
        val archived = watch(groups.observeArchivedGroups("me"))
        val ids = watch(groups.observeGroupIds())
        val byId = watch(groups.observeGroupById("g1"))
        groups.upsertAll(listOf(GroupEntity("g1", "Casa", updatedAt = 1), GroupEntity("g2", "Old", archived = true, updatedAt = 2)))
        members.upsertAll(listOf(
            GroupMemberEntity("m1", "g1", profileId = "me", updatedAt = 1),
            GroupMemberEntity("m2", "g2", profileId = "me", updatedAt = 1),
            GroupMemberEntity("m3", "g1", profileId = "p3", removedAt = "2024-01-01", updatedAt = 1),
        ))
        assertEquals(listOf("g1"), active.until { it.isNotEmpty() }.map { it.id })
        assertEquals(listOf("g2"), archived.until { it.isNotEmpty() }.map { it.id })
        assertEquals(setOf("g1", "g2"), ids.until { it.size == 2 }.toSet())
        assertEquals("m1", members.memberByProfile("g1", "me")!!.id)
        // m3 is a member of g1 but has a `removedAt`, so the lookup by profile finds nothing.
        assertNull(members.memberByProfile("g1", "p3"))
        groups.upsert(GroupEntity("g1", "Casa mia", updatedAt = 3))
        assertEquals("Casa mia", byId.until { it?.name == "Casa mia" }!!.name)
        groups.tombstone("g1", 4)
        // observeGroupById has no deleted_at filter; the list views drop the group.
        assertEquals(4L, byId.until { it?.deletedAt != null }!!.deletedAt)
        // A fresh collection's first emission already leaves out the tombstoned g1.
        assertEquals(listOf("g2"), groups.observeAllGroups().produceIn(this).receive().map { it.id })
        assertEquals(listOf("g2"), groups.activeIds())
        members.tombstone("m1", 5)
        // `removedAt` does not affect `activeIds`: removed m3 is still listed, and only the
        // tombstoned m1 drops out.
        assertEquals(listOf("m3"), members.activeIds("g1"))
    }

    @Test fun groupTransactionsAndParticipants() = test {
        val txs = db.groupTransactionDao()
        val parts = db.groupTransactionParticipantDao()
        val list = watch(txs.observeGroupTransactions("g1"))
        val partsOfGroup = watch(parts.observeParticipantsForGroup("g1"))
        fun tx(id: String, created: String) = GroupTransactionEntity(id, "g1", payerMemberId = "m1", totalAmountMinor = 900, occurredOn = "2024-05-01", createdAt = created, updatedAt = 1)
        txs.upsertAll(listOf(tx("t1", "2024-05-01T10:00:00Z"), tx("t2", "2024-05-02T10:00:00Z")))
        // The participant id is built from the transaction and member ids, giving one row per
        // member of t1.
        parts.upsertAll(listOf("m1", "m2", "m3").map { GroupTransactionParticipantEntity(GroupTransactionParticipantEntity.idOf("t1", it), "t1", it, 300, updatedAt = 1) })
        // Newest `createdAt` comes first.
        assertEquals(listOf("t2", "t1"), list.until { it.size == 2 }.map { it.id })
        assertEquals(3, partsOfGroup.until { it.size == 3 }.size)
        assertEquals(listOf("t1", "t2"), txs.activeIds("g1").sorted())
        txs.tombstone("t1", 2)
        // A tombstoned transaction hides its participants from the group's list.
        partsOfGroup.until { it.isEmpty() }
        assertEquals(listOf("t2"), txs.allActiveIds())
        // The participant rows themselves are not tombstoned, so their own id query still finds
        // all 3.
        assertEquals(3, parts.activeIds("t1").size)
        assertEquals(2L, txs.getById("t1")!!.deletedAt)
    }

    @Test fun notifications() = test {
        val dao = db.notificationDao()
        val mine = watch(dao.observeForOwner("me"))
        fun n(id: String, owner: String, created: String) = NotificationEntity(id, owner, type = "expense_added", createdAt = created, updatedAt = 1)
        dao.upsertAll(listOf(n("n1", "me", "2024-01-01T00:00:00Z"), n("n2", "me", "2024-02-01T00:00:00Z"), n("x", "other", "2024-03-01T00:00:00Z")))
        // Only rows owned by "me" are emitted, newest `createdAt` first.
        assertEquals(listOf("n2", "n1"), mine.until { it.size == 2 }.map { it.id })
        dao.markRead("n1", 7)
        assertTrue(dao.getById("n1")!!.isRead)
        // There is no separate claim call here; `claimedAt` is set by writing a changed copy with
        // `upsert`.
        dao.upsert(dao.getById("n2")!!.copy(claimedAt = 9))
        assertEquals(9L, dao.getById("n2")!!.claimedAt)
        dao.tombstone("n2", 8)
        assertEquals(listOf("n1"), mine.until { it.size == 1 }.map { it.id })
        assertEquals(listOf("n1"), dao.activeIdsForOwner("me"))
        // Of the three rows, the tombstoned n2 is dropped and the other owner's x is kept, which
        // gives 2.
        assertEquals(2, dao.observeAll().produceIn(this).receive().size)
    }

    @Test fun shoppingLists() = test {
        val lists = db.shoppingListDao()
        val members = db.shoppingListMemberDao()
        val items = db.shoppingListItemDao()
        val groupLists = watch(lists.observeActiveLists("g1"))
        val list = watch(lists.observeList("l1"))
        val links = watch(lists.observeTransactionLinks("g1"))
        val groupMembers = watch(members.observeMembersForGroup("g1"))
        val groupItems = watch(items.observeItemsForGroup("g1"))
        lists.upsertAll(listOf(
            ShoppingListEntity("l1", "g1", "Spesa", createdAt = "2024-01-01", updatedAt = 1),
            ShoppingListEntity("l2", "g1", "Cena", status = "converted", transactionId = "t9", createdAt = "2024-01-02", updatedAt = 1),
        ))
        members.upsertAll(listOf("m1", "m2").map { ShoppingListMemberEntity(ShoppingListMemberEntity.idOf("l1", it), "l1", it, 1) })
        items.upsertAll(listOf(
            ShoppingListItemEntity("i2", "l1", "Pane", "m1", createdAt = "2024-01-03", updatedAt = 1),
            ShoppingListItemEntity("i1", "l1", "Latte", "m2", createdAt = "2024-01-02", updatedAt = 1),
        ))
        // Lists come newest `createdAt` first.
        assertEquals(listOf("l2", "l1"), groupLists.until { it.size == 2 }.map { it.id })
        // Only l2 has a transaction id, so it is the only link emitted.
        assertEquals(listOf(ShoppingListTxLink("l2", "t9")), links.until { it.isNotEmpty() })
        assertEquals(2, groupMembers.until { it.size == 2 }.size)
        // Items come oldest `createdAt` first, so i1 precedes i2 although it was written second.
        assertEquals(listOf("i1", "i2"), groupItems.until { it.size == 2 }.map { it.id })
        items.upsert(items.getById("i1")!!.copy(checked = true, updatedAt = 2))
        assertEquals(true, items.observeItemsForList("l1").produceIn(this).receive().first().checked)
        items.tombstone("i2", 3)
        assertEquals(listOf("i1"), items.activeIds("l1"))
        // The ids that `idOf` builds have the form "l1:m2".
        members.tombstone("l1:m2", 3)
        assertEquals(listOf("l1:m1"), members.observeMembersForList("l1").produceIn(this).receive().map { it.id })
        assertEquals(listOf("l1:m1"), members.allActiveIds())
        // Tombstoning the list hides it, and its members and items from the group's views.
        lists.tombstone("l1", 4)
        // After the tombstone, the watched single-list flow emits null.
        assertNull(list.until { it == null })
        groupMembers.until { it.isEmpty() }
        groupItems.until { it.isEmpty() }
        assertEquals(listOf("l2"), lists.activeIds("g1"))
        assertEquals(listOf("l2"), lists.allActiveIds())
        // i1 itself was never tombstoned, so it still counts as active although its list is
        // hidden.
        assertEquals(listOf("i1"), items.allActiveIds())
        assertEquals(4L, lists.getById("l1")!!.deletedAt)
    }

    @Test fun friendsAndTheirTransactions() = test {
        val friends = db.friendDao()
        val txs = db.friendTransactionDao()
        val all = watch(friends.observeAllFriends())
        val one = watch(friends.observeFriend("f1"))
        val ofFriend = watch(txs.observeFriendTransactions("f1"))
        friends.upsertAll(listOf(FriendEntity("f1", "me", "bob", status = "ADDED", updatedAt = 1), FriendEntity("f2", "me", "Alice", status = "ADDED", archived = true, updatedAt = 1)))
        // The archived f2 is still emitted, and Alice comes before bob.
        assertEquals(listOf("Alice", "bob"), all.until { it.size == 2 }.map { it.name })
        fun tx(id: String, on: String) = FriendTransactionEntity(id, "me", "f1", 500, occurredOn = on, updatedAt = 1)
        txs.upsertAll(listOf(tx("a", "2024-01-01"), tx("b", "2024-02-01")))
        // Newest `occurredOn` comes first.
        assertEquals(listOf("b", "a"), ofFriend.until { it.size == 2 }.map { it.id })
        txs.upsert(txs.getById("a")!!.copy(settled = true, settledAmountMinor = 500))
        assertEquals(500L, txs.getById("a")!!.settledAmountMinor)
        txs.tombstone("b", 2)
        assertEquals(listOf("a"), txs.activeIdsForOwner("me"))
        friends.upsert(friends.getById("f1")!!.copy(alias = "Bobby"))
        assertEquals("Bobby", one.until { it?.alias != null }!!.alias)
        friends.tombstone("f1", 3)
        // After the tombstone, the watched single-friend flow emits null.
        assertNull(one.until { it == null })
        // Archiving does not remove f2 from the owner's active ids; only the tombstoned f1 drops
        // out.
        assertEquals(listOf("f2"), friends.activeIdsForOwner("me"))
    }
}
