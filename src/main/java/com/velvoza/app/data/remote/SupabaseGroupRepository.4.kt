package com.velvoza.app.data.remote

import android.util.Log
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.velvoza.app.data.sync.RealtimeRouter
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.realtime.RealtimeChannel
import java.time.Instant
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

object SupabaseGroupRepository {

    private var globalStarted = false
    private var handlersRegistered = false
    /**
     * With SupervisorJob, one failing launch does not cancel the other coroutines in this scope.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The zone is read once when the object is created, so later changes to the device time zone
     * are not picked up.
     */
    private val zone: ZoneId = ZoneId.systemDefault()

    // Number of open detail subscriptions per group; realtime is started on the first
    // and stopped when the count drops to zero.
    internal val groupSubRefs = HashMap<String, Int>()

    // Channels and jobs of the global realtime subscription, released by stopGlobalGroupRealtime.
    internal var globalChannels: List<RealtimeChannel> = emptyList()
    internal var globalJobs: List<Job> = emptyList()

    // Realtime rows may carry columns the DTOs don't map.
    private val realtimeJson = Json { ignoreUnknownKeys = true }

    /**
     * This is Compose state, so UI that reads it recomposes when it is set. Only this module can
     * set it.
     */
    var lastError: String? by mutableStateOf(null)
        internal set

    fun clearError() {
        lastError = null
    }

    /* ------------- row helpers ------------- */
    internal fun <T> parseRow(record: JsonObject, serializer: KSerializer<T>): T? =
        runCatching { realtimeJson.decodeFromJsonElement(serializer, record) }.getOrNull()

    /**
     * This returns null when "id" is absent or JSON null.
     */
    internal fun idOf(record: JsonObject): String? = record["id"]?.jsonPrimitive?.contentOrNull

    /* ----- Entity ids that still have unresolved outbox entries ----- */
    internal suspend fun unresolvedGroupTxIds(): Set<String> =
        getDb().outboxDao().unresolvedEntityIds("group_transaction").toSet()

    internal suspend fun unresolvedShoppingListIds(): Set<String> =
        getDb().outboxDao().unresolvedEntityIds("shopping_list").toSet()

    internal suspend fun unresolvedShoppingItemIds(): Set<String> =
        getDb().outboxDao().unresolvedEntityIds("shopping_list_item").toSet()

    /* ------------------------------------------------------------------ */

    fun startGroupDetailRealtime(groupId: String) {
        // The count is changed under a lock, and only the call that takes it from 0 to 1 launches
        // the subscription, so repeated starts for one group share one channel.
        val first = synchronized(groupSubRefs) {
            val n = (groupSubRefs[groupId] ?: 0) + 1
            groupSubRefs[groupId] = n
            n == 1
        }
        if (!first) return
        scope.launch { runGroupDetailRealtime(groupId) }
    }

    fun stopGroupDetailRealtime(groupId: String) {
        // Only the call that brings the count to zero launches the teardown. The entry is removed
        // rather than left at zero or below, so an extra stop never makes the count negative and a
        // later start counts as first again.
        val last = synchronized(groupSubRefs) {
            val n = (groupSubRefs[groupId] ?: 0) - 1
            if (n <= 0) {
                groupSubRefs.remove(groupId)
                true
            } else {
                groupSubRefs[groupId] = n
                false
            }
        }
        if (!last) return
        scope.launch { runStopGroupDetailRealtime(groupId) }
    }

    @Synchronized
    fun startGlobalGroupRealtime() {
        if (globalStarted) return
        globalStarted = true
        registerRealtimeHandlers()
        scope.launch { runStartGlobalGroupRealtime() }
    }

    /** Converts epoch millis to an ISO date string ("yyyy-MM-dd") in [zone]. */
    internal fun millisToIsoDate(millis: Long): String =
        Instant.ofEpochMilli(millis).atZone(zone).toLocalDate().toString()

    fun archiveGroup(id: String) = setArchived(id, true)

    fun unarchiveGroup(id: String) = setArchived(id, false)

    private fun setArchived(id: String, value: Boolean) {
        // This is fire-and-forget, so the caller gets no result or failure back.
        scope.launch { runSetArchived(id, value) }
    }

    fun setGroupPermissions(
        id: String, allowAddMembers: Boolean, allowAddExpenses: Boolean,
        allowEdit: Boolean, allowDelete: Boolean, allowJoinByCode: Boolean,
    ) {
        scope.launch {
            runSetGroupPermissions(id, allowAddMembers, allowAddExpenses, allowEdit, allowDelete, allowJoinByCode)
        }
    }

    @Synchronized
    private fun registerRealtimeHandlers() {
        // handlersRegistered is never reset, so a stop followed by another start reuses the
        // handlers already registered with the router instead of adding them again. The lock here
        // and on start/stop is the object's own monitor, so the nested call re-enters it.
        if (handlersRegistered) return
        handlersRegistered = true

        RealtimeRouter.register(
            "groups",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, GroupRow.serializer())?.let {
                        RoomGroupRepository.upsertScalarsPreservingActivity(
                            appGroupDao, AppGroupEntity(
                                id = it.id, name = it.name, defaultCurrency = it.default_currency,
                                isArchived = it.is_archived, inviteCode = it.invite_code,
                                createdBy = it.created_by, lastActivityAt = it.last_activity_at,
                                createdAt = it.created_at, updatedAt = it.updated_at, deletedAt = it.deleted_at,
                            )
                        )
                    }
                },
                { id ->
                    RoomGroupRepository.markDeleted(getDb(), id)
                },
            ),
        )

        RealtimeRouter.register(
            "group_members",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, GroupMemberDto.serializer())?.let {
                        RoomGroupRepository.upsertScalarsPreservingActivity(appGroupMemberDao, it.toEntity())
                    }
                },
                { id ->
                    appGroupMemberDao.softDeleteById(id)
                },
            ),
        )

        RealtimeRouter.register(
            "group_transactions",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, GroupTransactionDto.serializer())?.let {
                        // Rows with pending local changes are skipped so they aren't overwritten.
                        if (it.id !in unresolvedGroupTxIds() && !RoomGroupRepository.wasRecentSplitwiseExport(it.id)) {
                            RoomGroupRepository.upsertScalarsPreservingActivityIfConnected(appGroupTransactionDao, it.toEntity())
                        }
                    }
                },
                { id ->
                    if (id !in unresolvedGroupTxIds()) RoomGroupRepository.localDeleteTransaction(id)
                },
            ),
        )

        RealtimeRouter.register(
            "group_transaction_participants",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, GroupTransactionParticipantDto.serializer())
                        ?.takeIf { it.transaction_id !in unresolvedGroupTxIds() }
                        ?.let { appGroupTransactionParticipantDao.upsertScalarsPreservingActivityIfConnected(it) }
                },
                { id ->
                    appGroupTransactionParticipantDao.softDeleteById(id)
                },
            ),
        )

        RealtimeRouter.register(
            "shopping_lists",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, ShoppingListDto.serializer())?.let { dto ->
                        if (dto.id !in unresolvedShoppingListIds()) {
                            scope.launch {
                                // An empty group_id counts as missing. The list is stored only if
                                // its group is already stored locally.
                                val gid = dto.group_id?.takeIf { it.isNotEmpty() }
                                if (gid != null) appGroupDao.getById(gid)?.let { g ->
                                    if (!appShoppingListDao.existsById(dto.id)) {
                                        appShoppingListDao.upsert(
                                            AppShoppingListEntity(
                                                id = dto.id, name = dto.name, groupId = gid,
                                                shareKey = null, isExample = g.isExample,
                                                isDirty = false, updatedAt = dto.updated_at,
                                            )
                                        )
                                    }
                                    RoomGroupRepository.upsertScalarsPreservingActivity(
                                        appGroupDao, g.copy(lastActivityAt = dto.updated_at, updatedAt = dto.updated_at)
                                    )
                                }
                            }
                        }
                    }
                },
                { id ->
                    appShoppingListDao.softDeleteById(id)
                },
            ),
        )

        RealtimeRouter.register(
            "shopping_list_members",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, ShoppingListMemberDto.serializer())?.let { appShoppingListMemberDao.upsert(it.toEntity()) }
                },
                { id ->
                    appShoppingListMemberDao.softDeleteById(id)
                },
            ),
        )

        RealtimeRouter.register(
            "shopping_list_items",
            RealtimeRouter.TableHandler(
                { record ->
                    parseRow(record, ShoppingListItemDto.serializer())
                        ?.takeIf { it.id !in unresolvedShoppingItemIds() && it.list_id !in unresolvedShoppingListIds() }
                        ?.let { appShoppingListItemDao.upsert(it.toEntity()) }
                },
                { id ->
                    appShoppingListItemDao.softDeleteById(id)
                },
            ),
        )
    }

    @Synchronized
    fun stopGlobalGroupRealtime() {
        if (!globalStarted) return
        globalStarted = false
        // The lists are read and cleared under the lock before the teardown is launched. A start
        // that follows right away therefore fills fresh lists, and the asynchronous stop only
        // closes the channels and jobs it was handed.
        val jobs = globalJobs
        val channels = globalChannels
        globalJobs = emptyList()
        globalChannels = emptyList()
        scope.launch { runStopGlobalGroupRealtime(jobs, channels) }
    }

    suspend fun deleteGroup(id: String) {
        try {
            // The failure is logged and then rethrown, so the caller still sees it.
            supabase.postgrest.rpc("delete_group", buildJsonObject { put("p_id", id) })
        } catch (t: Throwable) {
            Log.w("VelvozaGroups", "deleteGroup failed", t)
            throw t
        }
    }

    suspend fun deleteExampleGroup(id: String) {
        try {
            supabase.postgrest.rpc("delete_example_group", buildJsonObject { put("p_id", id) })
        } catch (t: Throwable) {
            Log.w("VelvozaGroups", "deleteExampleGroup failed", t)
            throw t
        }
    }
}
