/*
 * Keeps the signed-in user's friends and their shared transactions in a Room cache, mirrors that
 * cache into a StateFlow, and keeps it in step with Supabase tables. Reads go from Postgrest
 * fetchers into Room through refreshIntoRoom and refreshFriendDetail, and a combine projection
 * turns the friend, transaction and profile tables into the sorted friends list. Edit methods
 * first patch _friends directly so the UI changes at once. Then, on the IO scope, they write Room
 * and queue an outbox entry through OutboxSync. Realtime friend_transactions events are filtered
 * by owner and routed through RealtimeRouter to handlers that upsert or tombstone rows, skipping
 * rows with pending outbox work. startRealtime and stopRealtime share a subscriber count that
 * decides when the channel is torn down, so calls must be paired.
 */
package com.velvoza.app.data.remote

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.FriendTransaction
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.mapper.toDomain
import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.OutboxSync
import com.velvoza.app.data.sync.RealtimeRouter
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Supabase-backed friend repository.
 */
object SupabaseFriendRepository {

    private const val DRAIN_TAG = "OutboxDrain"
    /**
     * Log tag shared by the realtime code and by the logged failures of the detail refresh and the
     * reminder RPC.
     */
    private const val TAG = "VelvozaRealtime"

    /** Seam: fetches one friend's row, the owner's transactions with that friend and the
     *  linked profiles. Written into Room by [refreshFriendDetail]. */
    interface FriendDetailFetcher {
        /**
         * Any exception thrown here is caught and logged by refreshFriendDetail, and in that case
         * nothing is written to Room.
         */
        suspend fun fetch(friendId: String, ownerId: String): FriendDetailPayload
    }

    /**
     * friend is null when no row matches both the id and the owner; the transactions and any
     * profiles are still written in that case.
     */
    data class FriendDetailPayload(
        val friend: FriendRow?,
        val transactions: List<TransactionRow>,
        val linkedProfiles: List<ProfileRow>,
    )

    /** Seam: fetches the owner's whole friend graph. Written into Room by [refreshIntoRoom]. */
    interface FriendsSyncFetcher {
        /**
         * An exception here leaves refreshIntoRoom before any Room write, and refresh turns it
         * into loadError.
         */
        suspend fun fetch(ownerId: String): FriendsSyncPayload
    }

    /**
     * With the default fetcher, linkedProfiles holds only the profiles that some fetched friend
     * points to through linkedProfileId.
     */
    data class FriendsSyncPayload(
        val friends: List<FriendRow>,
        val transactions: List<TransactionRow>,
        val linkedProfiles: List<ProfileRow>,
    )

    /**
     * Captured once. Date conversions therefore keep using the zone in force when the object was
     * first loaded, even if the device zone changes later.
     */
    private val zone: ZoneId = ZoneId.systemDefault()
    /**
     * SupervisorJob keeps one failed launch, such as an optimistic write or a subscribe, from
     * cancelling the projection or the other jobs on this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Written both by the Room projection and directly by the optimistic edit methods; the next
     * projection emission overwrites any direct edit with Room's view.
     */
    internal val _friends = MutableStateFlow<List<Friend>>(emptyList())

    val friends: StateFlow<List<Friend>> = _friends.asStateFlow()

    /**
     * Set to the user id after a successful refresh and cleared when refresh runs with no
     * signed-in user.
     */
    private var loadedForUser: String? = null

    /**
     * Compose state, so composables observing it recompose while refresh is running; only this
     * object can set it.
     */
    var isLoading by mutableStateOf(false)
        private set

    /**
     * Holds the exception message, or the localized fallback string, from the last failed refresh;
     * it is cleared when a new refresh starts.
     */
    var loadError by mutableStateOf<String?>(null)
        private set

    /**
     * Linear search over the in-memory cache only; returns null until the projection or an
     * optimistic add has put the friend there.
     */
    fun getFriend(id: String): Friend? = _friends.value.find { it.id == id }

    /**
     * Null when no session is signed in, which makes refresh, addFriend and addTransaction skip
     * their Room and outbox work.
     */
    internal fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    /**
     * Resolved on every access rather than cached, so it always uses whatever instance
     * LocalDatabase.db holds at that moment.
     */
    internal val db: VelvozaDb
        get() = LocalDatabase.db

    /** Live friend detail from Room: the friend row joined with its transactions and linked profile. */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun observeFriend(friendId: String): Flow<Friend?> =
        db.friendDao().observeFriend(friendId).flatMapLatest { local ->
            if (local == null) {
                // When Room has no row for the id, this emits null instead of subscribing to
                // transactions and profiles.
                flowOf(null)
            } else {
                // flatMapLatest cancels this inner combine whenever the friend row re-emits, so
                // the join always uses the latest row. All profiles are observed, and the linked
                // one is picked here in memory.
                combine(
                    db.friendTransactionDao().observeFriendTransactions(friendId),
                    db.profileDao().observeAllProfiles(),
                ) { txs, profiles ->
                    val prof = local.linkedProfileId?.let { linkedId -> profiles.firstOrNull { it.id == linkedId } }
                    // Blank display names and usernames are passed as null, and the transactions
                    // are ordered newest first by dateMillis, the same shaping as
                    // buildFriendsCache.
                    local.toDomain(
                        txs.map { it.toDomain() }.sortedByDescending { it.dateMillis },
                        prof?.displayName?.takeIf { it.isNotBlank() },
                        prof?.username?.takeIf { it.isNotBlank() },
                    )
                }
            }
        }

    /** Live transaction list for one friend, from Room. */
    fun observeFriendTransactions(friendId: String): Flow<List<FriendTransaction>> =
        db.friendTransactionDao().observeFriendTransactions(friendId)
            .map { rows -> rows.map { it.toDomain() } }

    /** Pulls one friend's detail into Room for the signed-in user; no-op when signed out.
     *  Failures are logged and swallowed. */
    suspend fun refreshFriendDetail(friendId: String) {
        val userId = currentUserId() ?: return
        refreshFriendDetail(friendId, userId, detailFetcher)
    }

    /**
     * Takes the owner and fetcher explicitly; the public overload passes currentUserId and
     * detailFetcher.
     */
    internal suspend fun refreshFriendDetail(friendId: String, ownerId: String, fetcher: FriendDetailFetcher) {
        try {
            val payload = fetcher.fetch(friendId, ownerId)
            val now = System.currentTimeMillis()
            // Profiles are written first, then the friend, then the transactions. These are
            // upserts only, so rows the server no longer returns are not tombstoned here, unlike
            // in refreshIntoRoom.
            if (payload.linkedProfiles.isNotEmpty()) db.profileDao().upsertAll(payload.linkedProfiles.map { it.toEntity(now) })
            payload.friend?.let { db.friendDao().upsert(it.toEntity(ownerId, now)) }
            db.friendTransactionDao().upsertAll(payload.transactions.map { it.toEntity(ownerId, now) })
        } catch (t: Throwable) {
            // The failure is only logged; callers get no signal that the detail refresh failed.
            Log.w(TAG, "refreshFriendDetail failed", t)
        }
    }

    /** Ids of friend transactions that still have unresolved outbox entries. */
    internal suspend fun unresolvedFriendTxIds(): Set<String> =
        db.outboxDao().unresolvedEntityIds("friend_transaction").toSet()

    // ── Realtime: friend_transactions (CDC handlers) ─────────────────────

    private val realtimeJson = Json { ignoreUnknownKeys = true }

    /**
     * Guarded by the synchronized registerRealtimeHandlers, so the router gets one handler pair
     * however often startRealtime runs.
     */
    private var handlersRegistered = false

    @Synchronized
    private fun registerRealtimeHandlers() {
        if (handlersRegistered) return
        handlersRegistered = true
        // The first handler upserts a record parsed as a TransactionRow; the second tombstones the
        // row whose id is found in the old record.
        RealtimeRouter.register(
            "friend_transactions",
            RealtimeRouter.TableHandler(
                { record ->
                    // Rows with pending local edits are left alone until the outbox resolves them.
                    val row = parseTxRow(record)
                    // Rows are stored under projectionOwner, not under the record's own owner_id;
                    // ownership was already checked against the channel user in startRealtime.
                    val owner = projectionOwner()
                    // Skips records that fail to parse, a null owner, and ids with unresolved
                    // friend_transaction outbox entries; the outbox is read from Room on every
                    // event.
                    if (row != null && owner != null && row.id !in unresolvedFriendTxIds()) {
                        db.friendTransactionDao().upsert(row.toEntity(owner, System.currentTimeMillis()))
                    }
                },
                { oldRecord ->
                    val id = oldRecord["id"]?.jsonPrimitive?.contentOrNull
                    if (id != null) {
                        // A delete tombstones the Room row and also drops the transaction from the
                        // cached list at once, without waiting for the projection to re-emit.
                        db.friendTransactionDao().tombstone(id, System.currentTimeMillis())
                        removeTransactionLocally(id)
                    }
                },
            ),
        )
    }

    /**
     * Unknown keys are ignored, and any decode failure, such as a missing or mistyped field,
     * yields null instead of an exception.
     */
    internal fun parseTxRow(record: JsonObject): TransactionRow? =
        runCatching { realtimeJson.decodeFromJsonElement(TransactionRow.serializer(), record) }.getOrNull()

    /**
     * The default fetcher issues up to three Postgrest selects in sequence; it is a var so another
     * FriendDetailFetcher can be assigned.
     */
    internal var detailFetcher: FriendDetailFetcher = object : FriendDetailFetcher {
        override suspend fun fetch(friendId: String, ownerId: String): FriendDetailPayload {
            val postgrest = supabase.postgrest
            val friend = postgrest.from("friends").select {
                filter {
                    eq("id", friendId)
                    eq("owner_id", ownerId)
                }
            }.decodeSingleOrNull<FriendRow>()
            val transactions = postgrest.from("friend_transactions").select {
                filter {
                    eq("friend_id", friendId)
                    eq("owner_id", ownerId)
                }
            }.decodeList<TransactionRow>()
            // The profile query runs only when the friend exists and has a linked profile id;
            // otherwise the list is empty.
            val linkedProfiles = friend?.linkedProfileId?.let { profileId ->
                postgrest.from("profiles").select {
                    filter { eq("id", profileId) }
                }.decodeList<ProfileRow>()
            }.orEmpty()
            return FriendDetailPayload(friend, transactions, linkedProfiles)
        }
    }

    /**
     * The default full-graph fetcher loads all of the owner's friends and transactions, then the
     * profiles they link to in one IN query.
     */
    internal var friendsSyncFetcher: FriendsSyncFetcher = object : FriendsSyncFetcher {
        override suspend fun fetch(ownerId: String): FriendsSyncPayload {
            val postgrest = supabase.postgrest
            val friends = postgrest.from("friends").select {
                filter { eq("owner_id", ownerId) }
            }.decodeList<FriendRow>()
            val transactions = postgrest.from("friend_transactions").select {
                filter { eq("owner_id", ownerId) }
            }.decodeList<TransactionRow>()
            // Duplicate profile ids are not removed. An empty list skips the query entirely
            // instead of sending an empty IN filter.
            val profileIds = friends.mapNotNull { it.linkedProfileId }
            val linkedProfiles = if (profileIds.isEmpty()) {
                emptyList()
            } else {
                postgrest.from("profiles").select {
                    filter { isIn("id", profileIds) }
                }.decodeList<ProfileRow>()
            }
            return FriendsSyncPayload(friends, transactions, linkedProfiles)
        }
    }

    /** Pulls the owner's full friend graph into Room. Rows with unresolved outbox entries are
     *  neither overwritten nor tombstoned; active local rows missing from the payload are tombstoned. */
    internal suspend fun refreshIntoRoom(ownerId: String, fetcher: FriendsSyncFetcher) {
        // Start time of this refresh. Rows whose updatedAt is at or after it were written during
        // the fetch and are spared from tombstoning.
        val started = System.currentTimeMillis()
        // Read before the fetch too: a write pending when it begins may be sent while it runs, and
        // then its row is neither in the payload nor unresolved afterwards.
        val dirtyBefore = db.outboxDao().unresolvedEntityIds("friend").toSet()
        val dirtyTxBefore = db.outboxDao().unresolvedEntityIds("friend_transaction").toSet()
        val data = fetcher.fetch(ownerId)
        val now = System.currentTimeMillis()
        // Union of the before and after snapshots, so an id pending at either moment counts as
        // dirty. Example: {x} pending before and sent during the fetch, {y} pending after, gives
        // dirty {x, y}.
        val dirtyIds = db.outboxDao().unresolvedEntityIds("friend").toSet() + dirtyBefore
        val dirtyTxIds = db.outboxDao().unresolvedEntityIds("friend_transaction").toSet() + dirtyTxBefore
        // Profiles are written first and without any dirty filter.
        if (data.linkedProfiles.isNotEmpty()) {
            db.profileDao().upsertAll(data.linkedProfiles.map { it.toEntity(now) })
        }
        // For dirty friends and transactions the server copies in this payload are dropped rather
        // than merged, so the local state stays as it is.
        db.friendDao().upsertAll(data.friends.filter { it.id !in dirtyIds }.map { it.toEntity(ownerId, now) })
        db.friendTransactionDao().upsertAll(data.transactions.filter { it.id !in dirtyTxIds }.map { it.toEntity(ownerId, now) })
        val fresh = data.friends.map { it.id }.toSet()
        val localFriendIds = db.friendDao().activeIdsForOwner(ownerId)
        // Tombstones only ids that are still active locally, absent from the payload, not dirty and
        // not written since the refresh started. Example: local {a, b, c}, fetched {a}, dirty {c}
        // tombstones only b.
        for (goneId in (localFriendIds - fresh - dirtyIds)) {
            // A missing row counts as updatedAt 0 and passes the check. The row is read again
            // here, so a write made after activeIdsForOwner still blocks the tombstone.
            if ((db.friendDao().getById(goneId)?.updatedAt ?: 0L) < started) db.friendDao().tombstone(goneId, now)
        }
        val freshTx = data.transactions.map { it.id }.toSet()
        val localTxIds = db.friendTransactionDao().activeIdsForOwner(ownerId)
        // Transactions follow the same rule: active locally, absent from the payload, not dirty,
        // and last updated before the refresh started.
        for (goneId in (localTxIds - freshTx - dirtyTxIds)) {
            if ((db.friendTransactionDao().getById(goneId)?.updatedAt ?: 0L) < started) db.friendTransactionDao().tombstone(goneId, now)
        }
    }

    /** Overrides the owner used to build the [friends] projection; `null` falls back to the
     *  signed-in user. */
    internal var projectionOwnerOverride: String? = null

    /**
     * With no override and no signed-in user this is null, which makes buildFriendsCache keep
     * every owner's friends and makes the realtime upsert handler do nothing.
     */
    internal fun projectionOwner(): String? = projectionOwnerOverride ?: currentUserId()

    /**
     * Held so ensureFriendsProjection can tell whether a projection is still running and the test
     * reset can cancel it.
     */
    private var friendsProjectionJob: Job? = null

    /** Projects Room → the [friends] StateFlow. Idempotent while the projection job is active.
     *  Combines friends + transactions + profiles. */
    @Synchronized
    internal fun ensureFriendsProjection() {
        // A cancelled or failed earlier job is replaced by a new one; the method is synchronized
        // so two callers cannot launch two collectors.
        if (friendsProjectionJob?.isActive == true) return
        // Any emission from the three tables rebuilds the whole list. projectionOwner is read on
        // each rebuild, so an owner change only shows after the next table change.
        friendsProjectionJob = combine(
            db.friendDao().observeAllFriends(),
            db.friendTransactionDao().observeAllTransactions(),
            db.profileDao().observeAllProfiles(),
        ) { friends, txs, profiles ->
            buildFriendsCache(friends, txs, profiles, projectionOwner())
        }
            .onEach { _friends.value = it }
            .launchIn(scope)
    }

    /** Assembles the owner-filtered domain [Friend] list from the three Room sources;
     *  a null owner keeps every friend. */
    internal fun buildFriendsCache(
        friendEntities: List<FriendEntity>,
        txEntities: List<FriendTransactionEntity>,
        profileEntities: List<ProfileEntity>,
        owner: String?,
    ): List<Friend> {
        // Transactions are grouped by friendId up front, so each friend's lookup is one map
        // access; transactions whose friend is not in the list are ignored.
        val txByFriend = txEntities.groupBy { it.friendId }
        val profileById = profileEntities.associateBy { it.id }
        // Example: with friends owned by u1 and u2, owner u1 keeps only u1's friends and owner
        // null keeps both.
        return friendEntities
            .filter { owner == null || it.ownerId == owner }
            .map { f ->
                val prof = f.linkedProfileId?.let { profileById[it] }
                // A linked profile id with no matching profile row gives null display name and
                // username, the same as having no link.
                f.toDomain(
                    txByFriend[f.id].orEmpty()
                        .map { it.toDomain() }
                        .sortedByDescending { it.dateMillis },
                    prof?.displayName?.takeIf { it.isNotBlank() },
                    prof?.username?.takeIf { it.isNotBlank() },
                )
            }
            .sortedBy { it.name.lowercase() }
    }

    /** Cancels the projection job, clears the cache and drops the owner override.
     *  Does not touch Room. */
    internal fun resetFriendsProjectionForTest() {
        friendsProjectionJob?.cancel()
        friendsProjectionJob = null
        _friends.value = emptyList()
        projectionOwnerOverride = null
    }

    /** Local write of a transaction row followed by its `friend_transaction` outbox entry.
     *  Returns the result of the enqueue. */
    internal suspend fun applyOptimistic(operation: String, entity: FriendTransactionEntity): String {
        // Room is written before the outbox entry, so the projection can show the change even if
        // the enqueue fails. Unlike applyOptimisticFriend, this does not drain the outbox.
        db.friendTransactionDao().upsert(entity)
        return OutboxSync.enqueueDirect("friend_transaction", entity.id, operation, entity.toOutboxJson())
    }

    /** Local write of a friend row followed by its `friend` outbox entry and an outbox drain. */
    internal suspend fun applyOptimisticFriend(operation: String, entity: FriendEntity) {
        db.friendDao().upsert(entity)
        OutboxSync.enqueueDirect("friend", entity.id, operation, entity.toOutboxJson())
        // Called after the enqueue in the same coroutine, so each optimistic friend edit ends with
        // a drain attempt.
        OutboxSync.drainOutbox()
    }

    /** JSON payload for a `friend` outbox entry, built by hand to avoid @Serializable entities. */
    private fun FriendEntity.toOutboxJson(): String = buildJsonObject {
        // Keys use the snake_case column names of the remote friends table, matching the id and
        // owner_id columns the fetchers filter on.
        put("id", id)
        put("owner_id", ownerId)
        put("name", name)
        put("email", email)
        put("status", status)
        put("alias", alias)
        put("archived", archived)
    }.toString()

    /** JSON payload for a `friend_transaction` outbox entry, built by hand to avoid
     *  @Serializable entities. */
    private fun FriendTransactionEntity.toOutboxJson(): String =
        buildJsonObject {
            // Carries the settlement and deleted_at fields as well, so one payload shape serves
            // the insert and every update operation sent through applyOptimistic.
            put("id", id)
            put("owner_id", ownerId)
            put("friend_id", friendId)
            put("amount_minor", amountMinor)
            put("description", description)
            put("category", category)
            put("note", note)
            put("total_amount_minor", totalAmountMinor)
            put("split_type", splitType)
            put("paid_by_owner", paidByOwner)
            put("occurred_on", occurredOn)
            put("settled", settled)
            put("settled_at", settledAt)
            put("settled_amount_minor", settledAmountMinor)
            put("deleted_at", deletedAt)
        }.toString()

    /**
     * The projection is started before the auth check, so the cached list follows Room even when
     * no one is signed in.
     */
    suspend fun refresh() {
        ensureFriendsProjection()
        val userId = currentUserId() ?: run {
            loadedForUser = null
            return
        }
        isLoading = true
        loadError = null
        try {
            // Any failure, including one from the Room writes, ends up in loadError; loadedForUser
            // changes only on success.
            refreshIntoRoom(userId, friendsSyncFetcher)
            loadedForUser = userId
        } catch (e: Throwable) {
            // The exception message is preferred; the localized error_load_friends_failed string
            // is used only when the message is null.
            loadError = e.message ?: AppContextHolder.context.getString(R.string.error_load_friends_failed)
        } finally {
            isLoading = false
        }
    }

    /**
     * Returns the new friend synchronously. The Room write and outbox entry follow on the IO
     * scope, and a signed-out caller gets only the in-memory entry.
     */
    fun addFriend(name: String, email: String?, status: FriendStatus): Friend {
        val userId = currentUserId()
        val newFriend = Friend(
            id = UUID.randomUUID().toString(),
            name = name.trim(),
            email = email?.trim()?.takeIf { it.isNotEmpty() },
            status = status,
        )
        // Added to the cache at once and sorted by lowercase name; the next projection emission
        // replaces the list with Room's contents.
        _friends.update { it.plus(newFriend).sortedBy { f -> f.name.lowercase() } }
        userId ?: return newFriend
        scope.launch {
            val nowMs = System.currentTimeMillis()
            applyOptimisticFriend("upsert", newFriend.toEntity(userId, nowMs))
        }
        return newFriend
    }

    /** Server-side add of an existing app user by username. Returns the id the RPC yields. */
    @Throws(CannotAddSelfException::class, UsernameNotFoundException::class)
    suspend fun addFriendByUsername(username: String): String {
        return try {
            // The username is trimmed before it is sent as p_username, and the RPC result is
            // decoded as a string id.
            supabase.postgrest.rpc("add_friend_by_username", buildJsonObject {
                put("p_username", username.trim())
            }).decodeAs<String>()
        } catch (e: Throwable) {
            val msg = e.message.orEmpty()
            // Server errors are recognised by substring in the exception message:
            // username_not_found and cannot_add_self become typed exceptions, and anything else is
            // rethrown unchanged.
            when {
                "username_not_found" in msg -> throw UsernameNotFoundException()
                "cannot_add_self" in msg -> throw CannotAddSelfException()
                else -> throw e
            }
        }
    }

    /**
     * Removes the friend from the cache at once, then tombstones it in Room and queues a
     * tombstone_friend entry that carries only the id, without draining the outbox.
     */
    fun deleteFriend(id: String) {
        _friends.update { it.filterNot { f -> f.id == id } }
        scope.launch {
            val nowMs = System.currentTimeMillis()
            db.friendDao().tombstone(id, nowMs)
            OutboxSync.enqueueDirect(
                "friend", id, "tombstone_friend", buildJsonObject { put("id", id) }.toString(),
            )
        }
    }

    fun setArchived(id: String, value: Boolean) {
        // The cache changes at once, but the outbox payload is built from the Room row, so a
        // friend not yet in Room changes in the cache only.
        _friends.update { list -> list.map { if (it.id == id) it.copy(archived = value) else it } }
        scope.launch {
            val current = db.friendDao().getById(id)
            if (current != null) {
                applyOptimisticFriend("set_archived", current.copy(archived = value))
            }
        }
    }

    /**
     * A new setAlias cancels this job before relaunching, so rapid calls end with only the last
     * alias written unless an earlier save had already finished.
     */
    private var aliasSaveJob: Job? = null

    /** Private/local nickname for a friend. Blank or null clears it (null alias).
     *  A pending save is cancelled before the new one is launched. */
    fun setAlias(id: String, alias: String?) {
        // Example: "  Bo  " stores Bo, while "   " or null stores a null alias in both the cache
        // and Room.
        val clean = alias?.trim().orEmpty()
        _friends.update { list ->
            list.map { if (it.id == id) it.copy(alias = clean.ifEmpty { null }) else it }
        }
        aliasSaveJob?.cancel()
        aliasSaveJob = scope.launch {
            val current = db.friendDao().getById(id)
            if (current != null) {
                applyOptimisticFriend("set_alias", current.copy(alias = clean.ifEmpty { null }))
            }
        }
    }

    /** Owner-set email for a friend. Blank or null clears it.
     *  A pending save is cancelled before the new one is launched. */
    private var emailSaveJob: Job? = null
    fun setEmail(id: String, email: String?) {
        // Trimmed the same way as the alias: surrounding spaces are removed, and a blank or null
        // input stores a null email.
        val clean = email?.trim().orEmpty()
        _friends.update { list ->
            list.map { if (it.id == id) it.copy(email = clean.ifEmpty { null }) else it }
        }
        emailSaveJob?.cancel()
        emailSaveJob = scope.launch {
            val current = db.friendDao().getById(id)
            if (current != null) {
                applyOptimisticFriend("set_email", current.copy(email = clean.ifEmpty { null }))
            }
        }
    }

    /**
     * amountMinor is an Int while totalAmountMinor is a Long; both are stored exactly as given,
     * with no check against each other.
     */
    fun addTransaction(
        friendId: String,
        amountMinor: Int,
        description: String,
        category: String?,
        note: String?,
        totalAmountMinor: Long,
        splitType: String,
        paidByOwner: Boolean,
        dateMillis: Long,
    ) {
        val ownerId = currentUserId()
        val desc = description.trim()
        val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
        val txId = UUID.randomUUID().toString()
        val tx = FriendTransaction(
            id = txId,
            category = category,
            description = desc,
            amountMinor = amountMinor,
            settled = false,
            dateMillis = dateMillis,
            note = trimmedNote,
            totalAmountMinor = totalAmountMinor,
            splitType = splitType,
            paidByOwner = paidByOwner,
        )
        // The new transaction is put at the head and the list is re-sorted newest first, the same
        // order the projection uses.
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) f.copy(
                    transactions = (listOf(tx) + f.transactions).sortedByDescending { it.dateMillis }
                ) else f
            }
        }
        // A signed-out caller sees the cache change only; nothing is written to Room or queued.
        ownerId ?: return
        // dateMillis is stored as an ISO local date through millisToIsoDate, so the time of day is
        // dropped: 14:30 local on some day reads back as midnight of that day.
        val entity = FriendTransactionEntity(
            txId, ownerId, friendId, amountMinor, desc, category, trimmedNote,
            totalAmountMinor, splitType, paidByOwner, millisToIsoDate(dateMillis), false, null, 0L,
            null, null, null, System.currentTimeMillis(), null,
        )
        scope.launch {
            applyOptimistic("insert", entity)
        }
    }

    /**
     * Does not read the signed-in user; the owner already stored on the Room row is kept.
     */
    fun updateTransaction(
        friendId: String,
        transactionId: String,
        amountMinor: Int,
        description: String,
        category: String?,
        note: String?,
        totalAmountMinor: Long,
        splitType: String,
        paidByOwner: Boolean,
        dateMillis: Long,
    ) {
        val desc = description.trim()
        val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
        // Only the matching transaction of the matching friend is changed, and that friend's list
        // is re-sorted because the date may have moved.
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) f.copy(
                    transactions = f.transactions.map { t ->
                        if (t.id == transactionId) t.copy(
                            category = category,
                            description = desc,
                            amountMinor = amountMinor,
                            dateMillis = dateMillis,
                            note = trimmedNote,
                            totalAmountMinor = totalAmountMinor,
                            splitType = splitType,
                            paidByOwner = paidByOwner,
                        ) else t
                    }.sortedByDescending { it.dateMillis }
                ) else f
            }
        }
        // Patches the stored Room row, so fields not passed here, such as settlement state, keep
        // their stored values; a row missing from Room changes in the cache only.
        scope.launch {
            val current = db.friendTransactionDao().getById(transactionId)
            if (current != null) {
                applyOptimistic(
                    "update",
                    current.copy(
                        friendId = friendId, amountMinor = amountMinor, description = desc, category = category,
                        note = trimmedNote, totalAmountMinor = totalAmountMinor, splitType = splitType,
                        paidByOwner = paidByOwner, occurredOn = millisToIsoDate(dateMillis),
                    ),
                )
            }
        }
    }

    /**
     * Only the date changes; the cached list is re-sorted because the new date can move the
     * transaction.
     */
    fun setTransactionDate(friendId: String, transactionId: String, dateMillis: Long) {
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) f.copy(
                    transactions = f.transactions
                        .map { if (it.id == transactionId) it.copy(dateMillis = dateMillis) else it }
                        .sortedByDescending { it.dateMillis }
                ) else f
            }
        }
        scope.launch {
            val row = db.friendTransactionDao().getById(transactionId)
            if (row != null) {
                applyOptimistic("update", row.copy(occurredOn = millisToIsoDate(dateMillis)))
            }
        }
    }

    /**
     * The cache only gets settled = true. settledAt is set on the Room row as an ISO-8601 UTC
     * instant from Instant.now.
     */
    fun settleTransaction(friendId: String, transactionId: String) {
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) {
                    f.copy(transactions = f.transactions.map {
                        if (it.id == transactionId) it.copy(settled = true) else it
                    })
                } else f
            }
        }
        scope.launch {
            val current = db.friendTransactionDao().getById(transactionId)
            if (current != null) {
                applyOptimistic("update", current.copy(settled = true, settledAt = Instant.now().toString()))
            }
        }
    }

    /** Partial settlement: adds [amountMinor] to the settled amount and marks the transaction
     *  settled once the settled amount reaches the absolute transaction amount. */
    fun settlePartial(friendId: String, transactionId: String, amountMinor: Long) {
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) {
                    f.copy(transactions = f.transactions.map { t ->
                        if (t.id == transactionId) {
                            // The absolute amount is used, so a negative amount still settles.
                            // Example: amountMinor -500 with 300 already settled, plus 200, gives
                            // 500 >= 500, so the transaction becomes settled.
                            val gross = kotlin.math.abs(t.amountMinor.toLong())
                            val newSettled = t.settledAmountMinor + amountMinor
                            t.copy(
                                settledAmountMinor = newSettled,
                                settled = t.settled || newSettled >= gross,
                            )
                        } else t
                    })
                } else f
            }
        }
        scope.launch {
            // Recomputed from the Room row rather than the cache, so the stored total is Room's
            // settled amount plus this call's amount, and a settled row stays settled.
            val current = db.friendTransactionDao().getById(transactionId)
            if (current != null) {
                val gross = kotlin.math.abs(current.amountMinor.toLong())
                val cumulative = current.settledAmountMinor + amountMinor
                applyOptimistic(
                    "update",
                    current.copy(
                        settledAmountMinor = cumulative,
                        settled = current.settled || cumulative >= gross,
                    ),
                )
            }
        }
    }

    /** Calls the `send_payment_reminder` RPC for a transaction.
     *  Best-effort: false on any failure. */
    suspend fun sendReminder(transactionId: String): Boolean = try {
        // Only a thrown exception counts as failure; the RPC result itself is not inspected.
        supabase.postgrest.rpc("send_payment_reminder", buildJsonObject {
            put("p_friend_transaction_id", transactionId)
        })
        true
    } catch (t: Throwable) {
        Log.w(TAG, "send_payment_reminder failed", t)
        false
    }

    fun deleteTransaction(friendId: String, transactionId: String) {
        _friends.update { list ->
            list.map { f ->
                if (f.id == friendId) {
                    f.copy(transactions = f.transactions.filter { it.id != transactionId })
                } else f
            }
        }
        scope.launch {
            // Queues a delete_tx entry with an empty JSON object as its body, then tombstones the
            // row in Room.
            OutboxSync.enqueueDirect("friend_transaction", transactionId, "delete_tx", "{}")
            db.friendTransactionDao().tombstone(transactionId, System.currentTimeMillis())
        }
    }

    /** Replaces the friend with [id] by the result of [transform]. */
    private inline fun update(id: String, transform: (Friend) -> Friend) {
        _friends.update { list -> list.map { if (it.id == id) transform(it) else it } }
    }

    // ── Realtime: friend_transactions ────────────────────────────────────────

    /** Removes a transaction from whichever cached friend holds it. */
    internal fun removeTransactionLocally(transactionId: String) {
        // Needs only the transaction id: every cached friend is scanned and any matching entry is
        // removed.
        _friends.update { list ->
            list.map { f ->
                if (f.transactions.any { it.id == transactionId }) {
                    f.copy(transactions = f.transactions.filter { it.id != transactionId })
                } else f
            }
        }
    }

    private var realtimeChannel: RealtimeChannel? = null
    /**
     * Collects the channel's change events; it is cancelled by the stopRealtime call that brings
     * the count to zero.
     */
    private var realtimeJob: Job? = null
    /**
     * Counts startRealtime calls not yet balanced by stopRealtime; stopRealtime never takes it
     * below zero.
     */
    private var realtimeSubscribers = 0
    /**
     * Kept so stopRealtime can wait for a subscribe still in progress before unsubscribing.
     */
    private var realtimeSubscribeJob: Job? = null

    /** Starts realtime for the given user. Every call counts as a subscriber; the channel is
     *  created only when none exists yet. */
    @Synchronized
    fun startRealtime(userId: String) {
        // Handler registration and the projection run on every call, even when the channel already
        // exists; both return early when already set up.
        registerRealtimeHandlers()
        ensureFriendsProjection()
        // The count goes up even if creating the channel below fails, so every call still needs a
        // matching stopRealtime.
        Log.d(TAG, "startRealtime user=$userId subscribers=${++realtimeSubscribers}")
        // A later call with a different userId reuses the existing channel and its original owner
        // filter.
        if (realtimeChannel != null) return
        try {
            val channel = supabase.channel("friend-transactions-$userId")
            realtimeChannel = channel
            // JSON-encoded so it matches ownerIdOf's raw text. Example: user abc becomes "abc"
            // including the quotes, which equals the toString of a string owner_id element.
            val ownerJson = JsonPrimitive(userId).toString()
            // Receives every friend_transactions change in the public schema; the owner check
            // happens on the client in onEach.
            realtimeJob = channel.postgresChangeFlow<PostgresAction>(schema = "public") {
                table = "friend_transactions"
            }
                .onEach { action ->
                    if (ownerIdOf(action) == ownerJson) RealtimeRouter.dispatch("friend_transactions", action)
                }
                .launchIn(scope)
            // The subscribe is launched on the scope, so startRealtime, which holds the lock,
            // returns without suspending.
            realtimeSubscribeJob = scope.launch {
                try {
                    channel.subscribe()
                } catch (t: Throwable) {
                    // Realtime is best-effort; manual Refresh still works.
                    Log.w(TAG, "startRealtime failed", t)
                }
            }
        } catch (t: Throwable) {
            // Realtime is best-effort; manual Refresh still works.
            Log.w(TAG, "startRealtime failed", t)
        }
    }

    /** Balances [startRealtime]; tears the channel down once no subscriber is left. */
    @Synchronized
    fun stopRealtime() {
        // Extra stop calls are ignored once the count is zero, and the teardown below then finds
        // nothing to release.
        if (realtimeSubscribers > 0) realtimeSubscribers--
        Log.d(TAG, "stopRealtime subscribers=$realtimeSubscribers")
        if (realtimeSubscribers > 0) return
        realtimeJob?.cancel(); realtimeJob = null
        // Returns here when startRealtime never managed to create a channel.
        val channel = realtimeChannel ?: return
        realtimeChannel = null
        val subscribing = realtimeSubscribeJob
        realtimeSubscribeJob = null
        // Teardown runs on the scope. It waits for any pending subscribe, then unsubscribes and
        // removes the channel, ignoring errors from both steps.
        scope.launch {
            subscribing?.join()
            try { channel.unsubscribe() } catch (_: Throwable) {}
            try { supabase.realtime.removeChannel(channel) } catch (_: Throwable) {}
        }
    }

    /** Raw JSON text of the `owner_id` carried by a realtime action (string values keep their
     *  quotes); null if absent. */
    internal fun ownerIdOf(action: PostgresAction): String? = when (action) {
        is PostgresAction.Insert -> action.record["owner_id"]?.toString()
        is PostgresAction.Update -> action.record["owner_id"]?.toString()
        is PostgresAction.Delete -> action.oldRecord["owner_id"]?.toString()
        is PostgresAction.Select -> action.record["owner_id"]?.toString()
    }

    /**
     * Converts in the captured zone, so an instant at 23:30 local gives that local day even when
     * UTC is already on the next day.
     */
    internal fun millisToIsoDate(millis: Long): String =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString()

    /**
     * Inverse to day precision: an ISO date string maps to the epoch millis of local midnight on
     * that day, and LocalDate.parse throws on malformed text.
     */
    private fun isoDateToMillis(iso: String): Long =
        LocalDate.parse(iso).atStartOfDay(zone).toInstant().toEpochMilli()

    /**
     * Maps a server row to the domain model by position: a blank category or note becomes null,
     * and a null description becomes an empty string.
     */
    private fun TransactionRow.toDomain(): FriendTransaction = FriendTransaction(
        id,
        category?.takeIf { it.isNotBlank() },
        description ?: "",
        amountMinor,
        settled,
        isoDateToMillis(occurredOn),
        note?.takeIf { it.isNotBlank() },
        totalAmountMinor,
        splitType,
        paidByOwner,
        settledAt,
        settledAmountMinor,
        createdAt,
        originGroupId,
        originGroupTransactionId,
    )
}
