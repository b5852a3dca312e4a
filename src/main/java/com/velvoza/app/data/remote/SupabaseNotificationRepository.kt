/*
 * Keeps an in-memory list of the current user's notifications by mirroring the local Room table,
 * and feeds that table from three sources: a REST catch-up fetch, Realtime row events dispatched
 * through RealtimeRouter, and local optimistic writes that are also queued in OutboxSync and then
 * drained. The list stays empty until ensureNotificationsProjection has run, which both refresh
 * and startRealtime call first. Projection and realtime state are shared across callers and
 * guarded by @Synchronized on the object. Realtime is reference-counted, so every startRealtime
 * needs a matching stopRealtime.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.Notification
import com.velvoza.app.data.local.LocalDatabase
import com.velvoza.app.data.local.VelvozaDb
import com.velvoza.app.data.local.mapper.toDomain
import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.OutboxSync
import com.velvoza.app.data.sync.RealtimeRouter
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.query.Columns
import io.github.jan.supabase.postgrest.query.Order
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.RealtimeChannel
import io.github.jan.supabase.realtime.realtime
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.postgrest.query.filter.FilterOperator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Cloud-backed notifications for the signed-in user. All state comes from
 * the Room `notifications` table, emitted as a StateFlow projection; Supabase
 * Realtime delivers changes; `markAsRead` writes to Room immediately and
 * enqueues write-through.
 *
 *  • Reads from the `notifications` table by `owner_id`.
 *  • `claimPayment` routes through the `claim_payment(p_notification_id)` RPC.
 *
 * Split into two pieces:
 *   1. [notifications] (StateFlow from Room)
 *   2. [startRealtime]/[stopRealtime] (Supabase Realtime → Room)
 *
 * [refresh] is a HTTP “catch up” call that hits Supabase REST, writes
 * results into Room and lets the StateFlow propagate.
 */
object SupabaseNotificationRepository {

    private const val TAG = "VelvozaNotif"

    /**
     * A getter, so LocalDatabase.db is read again on each use rather than captured once when the
     * object is initialised.
     */
    private val db: VelvozaDb get() = LocalDatabase.db

    /**
     * SupervisorJob keeps one failed launch, such as a single markAsRead, from cancelling the
     * others, and Dispatchers.IO suits the Room and network work.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Written only by the projection's onEach and by the test reset, so it holds an empty list
     * until the projection's first emission.
     */
    private val _notifications = MutableStateFlow<List<Notification>>(emptyList())
    val notifications: StateFlow<List<Notification>> = _notifications.asStateFlow()
    private var projectionJob: Job? = null
    /**
     * When set, the projection filters by this id instead of the signed-in user.
     */
    internal var projectionOwnerOverride: String? = null
    /**
     * Set to the user id after a successful refresh and cleared when refresh finds no signed-in
     * user.
     */
    private var loadedForUser: String? = null

    private fun currentUserId(): String? = supabase.auth.currentUserOrNull()?.id

    /**
     * Searches only the in-memory projection, so it returns null before the first emission and for
     * rows owned by other users.
     */
    fun getNotification(id: String): Notification? =
        _notifications.value.firstOrNull { it.id == id }

    fun unreadCount(): Int = _notifications.value.count { !it.isRead }

    /**
     * Does not use the projection: the DAO query filters by the given owner, and each table change
     * produces a fresh mapped list.
     */
    fun observeNotifications(ownerId: String): Flow<List<Notification>> =
        db.notificationDao().observeForOwner(ownerId).map { rows -> rows.map { it.toDomain() } }

    private fun projectionOwner(): String? = projectionOwnerOverride ?: currentUserId()

    @Synchronized
    internal fun ensureNotificationsProjection() {
        // Makes the call idempotent while the job runs; a cancelled or finished job is replaced by
        // a new one.
        if (projectionJob?.isActive == true) return
        projectionJob = db.notificationDao()
            .observeAll()
            .map { rows ->
                val owner = projectionOwner()
                // The owner is read on every emission, so a sign-in change takes effect only at
                // the next table change. With owner "u1" and rows for u1 and u2, only u1's rows
                // pass; with no owner at all, every row passes.
                rows.asSequence()
                    .filter { owner == null || it.ownerId == owner }
                    .map { it.toDomain() }
                    .toList()
            }
            .onEach { _notifications.value = it }
            .launchIn(scope)
    }

    /**
     * Also clears the override, so the next projection follows the signed-in user again.
     */
    internal fun resetNotificationsProjectionForTest() {
        projectionJob?.cancel()
        projectionJob = null
        _notifications.value = emptyList()
        projectionOwnerOverride = null
    }

    internal suspend fun refreshNotificationsIntoRoom(
        ownerId: String,
        fetcher: NotificationsFetcher,
    ) {
        val rows = fetcher.fetch(ownerId)
        // One timestamp is shared by every upsert and tombstone in this pass.
        val now = System.currentTimeMillis()
        db.notificationDao().upsertAll(rows.map { it.toEntity(ownerId, now) })
        val remoteIds = rows.map { it.id }.toSet()
        // Read after the upsert. With local {a,b,c} and remote {a,c}, b is tombstoned; an empty
        // fetch tombstones every active local row. If fetch throws, nothing is written.
        val localIds = db.notificationDao().activeIdsForOwner(ownerId)
        // Local rows that are no longer present remotely get tombstoned.
        (localIds - remoteIds).forEach { id ->
            db.notificationDao().tombstone(id, now)
        }
    }

    @Synchronized
    private fun registerRealtimeHandlers() {
        // The flag is set before registering, so repeated startRealtime calls never register the
        // table twice.
        if (handlersRegistered) return
        handlersRegistered = true
        RealtimeRouter.register(
            table = "notifications",
            handler = RealtimeRouter.TableHandler(
                onUpsert = object : RealtimeRouter.RowUpsert {
                    override suspend fun apply(record: JsonObject) {
                        // A record that fails to decode is dropped without notice.
                        val row = parseRow(record) ?: return
                        // Falls back to the signed-in user when the record has no owner_id; with
                        // neither, the row is skipped.
                        val owner = record["owner_id"]?.jsonPrimitive?.contentOrNull ?: currentUserId()
                        if (owner != null) {
                            db.notificationDao().upsert(row.toEntity(owner, System.currentTimeMillis()))
                        }
                    }
                },
                onDelete = object : RealtimeRouter.RowDelete {
                    override suspend fun apply(oldRecord: JsonObject) {
                        // Deletes carry only the old record, and the row is tombstoned by id
                        // rather than removed.
                        val id = oldRecord["id"]?.jsonPrimitive?.contentOrNull ?: return
                        db.notificationDao().tombstone(id, System.currentTimeMillis())
                    }
                },
            ),
        )
    }

    /**
     * ignoreUnknownKeys lets extra columns in a Realtime payload decode instead of failing.
     */
    private val realtimeJson = Json { ignoreUnknownKeys = true }

    private fun parseRow(record: JsonObject): NotificationRow? =
        runCatching { realtimeJson.decodeFromJsonElement(NotificationRow.serializer(), record) }.getOrNull()

    /**
     * One-shot HTTP fetch published into Room.
     */
    suspend fun refresh() {
        // Started first, so rows written by this refresh appear in notifications.
        ensureNotificationsProjection()
        val userId = currentUserId()
        if (userId == null) {
            loadedForUser = null
            return
        }
        // Failures are logged and swallowed, and loadedForUser keeps its previous value.
        try {
            refreshNotificationsIntoRoom(userId, notificationsFetcher)
            loadedForUser = userId
        } catch (e: Throwable) {
            Log.e(TAG, "notifications read/parse failed", e)
        }
    }

    // ── Writes ──────────────────────────────────────────────────────────────────

    fun markAsRead(id: String) {
        val existing = getNotification(id)
        // An id missing from the projection (null) still goes ahead; only a row already read is
        // skipped.
        if (existing?.isRead == true) return
        scope.launch {
            // Room is written first so the projection updates before any network call; the outbox
            // entry then carries the change, and the drain attempts to send it.
            db.notificationDao().markRead(id, System.currentTimeMillis())
            OutboxSync.enqueueDirect(
                entityType = "notification",
                entityId = id,
                operation = "UPDATE",
                payloadJson = buildJsonObject { put("is_read", true) }.toString(),
            )
            OutboxSync.drainOutbox()
        }
    }

    fun claimPayment(notificationId: String) {
        scope.launch {
            val now = System.currentTimeMillis()
            // The local claimedAt stamp applies only if the row exists locally, but the RPC is
            // enqueued either way.
            db.notificationDao().getById(notificationId)?.let { row ->
                db.notificationDao().upsert(
                    row.copy(
                        claimedAt = now,
                        updatedAt = now,
                    ),
                )
            }
            OutboxSync.enqueueRpc(
                "claim_payment",
                buildJsonObject { put("p_notification_id", notificationId) },
                "notification",
                notificationId,
            )
            OutboxSync.drainOutbox()
        }
    }

    fun deleteNotification(id: String) {
        scope.launch {
            db.notificationDao().tombstone(id, System.currentTimeMillis())
            // A DELETE entry with an empty JSON object as payload.
            OutboxSync.enqueueDirect(
                entityType = "notification",
                entityId = id,
                operation = "DELETE",
                payloadJson = buildJsonObject { }.toString(),
            )
            OutboxSync.drainOutbox()
        }
    }

    fun deleteNotifications(ids: Collection<String>) {
        if (ids.isEmpty()) return
        // Deduplicated so each id gets one tombstone and one outbox entry: [a,a,b] gives two. A
        // single drain runs after all entries are enqueued.
        val unique = ids.toSet()
        scope.launch {
            val now = System.currentTimeMillis()
            unique.forEach { id ->
                db.notificationDao().tombstone(id, now)
                OutboxSync.enqueueDirect(
                    entityType = "notification",
                    entityId = id,
                    operation = "DELETE",
                    payloadJson = buildJsonObject { }.toString(),
                )
            }
            OutboxSync.drainOutbox()
        }
    }

    // ── Realtime: applies row changes to Room as they arrive from Supabase ─────
    private var realtimeChannel: RealtimeChannel? = null
    private var realtimeJob: Job? = null
    /**
     * Incremented by each startRealtime and decremented by stopRealtime; the channel stays open
     * while the count is above zero.
     */
    private var realtimeSubscribers: Int = 0
    private var realtimeSubscribeJob: Job? = null
    private var handlersRegistered: Boolean = false

    @Synchronized
    fun startRealtime(userId: String) {
        registerRealtimeHandlers()
        ensureNotificationsProjection()
        // Counted before the early return, so a call that reuses the existing channel still needs
        // its own stopRealtime. That channel keeps the userId of the first call, even if a later
        // call passes a different id.
        realtimeSubscribers++
        if (realtimeChannel != null) return
        try {
            val channelId = "notifications_$userId"
            val channel = supabase.channel(channelId)
            realtimeChannel = channel
            realtimeJob = channel
                .postgresChangeFlow<PostgresAction>(schema = "public") {
                    table = "notifications"
                    filter("owner_id", FilterOperator.EQ, userId)
                }
                .onEach { action ->
                    runCatching { RealtimeRouter.dispatch("notifications", action) }
                }
                .launchIn(scope)

            // subscribe suspends, so it runs on the scope; the job is kept so stopRealtime can
            // wait for it.
            realtimeSubscribeJob = scope.launch {
                try {
                    channel.subscribe()
                    Log.d(TAG, "subscribed to notifications for $userId")
                } catch (e: Throwable) {
                    Log.e(TAG, "notifications realtime subscribe failed", e)
                }
            }
        } catch (e: Throwable) {
            // Catches failures thrown synchronously while the channel is set up; realtimeChannel
            // may already be set by then.
            Log.e(TAG, "notifications realtime subscribe failed", e)
        }
    }

    @Synchronized
    fun stopRealtime() {
        // The guard keeps an unmatched stop from driving the count below zero.
        if (realtimeSubscribers > 0) {
            realtimeSubscribers--
        }
        if (realtimeSubscribers > 0) {
            return
        }
        // Event collection stops before the channel is detached, so no dispatch runs against a
        // channel being removed.
        realtimeJob?.cancel()
        realtimeJob = null
        val ch = realtimeChannel ?: return
        realtimeChannel = null
        val subscribing = realtimeSubscribeJob
        realtimeSubscribeJob = null
        // removeChannel suspends, so it runs on the scope after a subscribe still in flight, and
        // any failure is ignored.
        scope.launch { subscribing?.join(); runCatching { supabase.realtime.removeChannel(ch) } }
    }

    // ── DI seam ──────────────────────────────────────────────────────────────
    interface NotificationsFetcher {
        suspend fun fetch(ownerId: String): List<NotificationRow>
    }

    /**
     * Default fetch returns all columns of the owner's rows, newest created_at first; tests can
     * replace it.
     */
    internal var notificationsFetcher: NotificationsFetcher = object : NotificationsFetcher {
        override suspend fun fetch(ownerId: String): List<NotificationRow> =
            supabase.from("notifications")
                .select(Columns.ALL) {
                    filter { eq("owner_id", ownerId) }
                    order("created_at", Order.DESCENDING)
                }
                .decodeList()
    }
}
