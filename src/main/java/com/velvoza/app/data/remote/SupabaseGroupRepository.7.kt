package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransactionParticipant
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

// This file shows part of the SupabaseGroupRepository object: the remote calls that look up
// group and friend transaction ids, and the shopping list and group member operations that
// run in the background scope.
//
// Used here, declared in other parts:
//   internal fun poke()
//   fun currentUserId(): String
//   suspend fun refreshAllGroupsIntoRoom()
object SupabaseGroupRepository {

    /**
     * SupervisorJob keeps one failed background write from cancelling the scope and the later
     * launches on it.
     */
    internal val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The group a group transaction belongs to, or null if it can't be loaded. */
    internal suspend fun groupIdOfGroupTransaction(id: String): String? = runCatching {
        // Zero matching rows and a failed query both give null.
        supabase.from("group_transactions").select(Columns.ALL) {
            filter { eq("id", id) }
        }.decodeList<GroupIdRow>().firstOrNull()?.groupId
    }.getOrNull()

    /** The origin group of a friend transaction, or null if it can't be loaded. */
    internal suspend fun originGroupIdOfFriendTransaction(id: String): String? = runCatching {
        supabase.from("friend_transactions").select(Columns.ALL) {
            filter { eq("id", id) }
        }.decodeList<OriginGroupIdRow>().firstOrNull()?.originGroupId
    }.getOrNull()

    /** JSON array of participants: [{member_id, share_minor}]. */
    internal fun participantsJson(
        participants: List<GroupTransactionParticipant>
    ): JsonArray = buildJsonArray {
        // An empty list gives an empty array.
        participants.forEach { p ->
            add(
                buildJsonObject {
                    put("member_id", p.memberId)
                    put("share_minor", p.shareMinor)
                }
            )
        }
    }

    fun deleteGroupTransaction(id: String) {
        scope.launch { runDeleteGroupTransaction(id) }
    }

    // ── Shopping lists ──────────────────────────────────────────────────
    //
    // Changes are sent to the server in the background on [scope].

    fun createShoppingList(
        groupId: String,
        name: String,
        memberIds: List<String>,
        itemsPolicy: String = "all"
    ): String {
        // The id is made here and returned before the server write runs, so callers can use it at
        // once even though the row may not exist yet.
        val id = UUID.randomUUID().toString()
        // The user id is read on the calling thread before launching, and the coroutine uses that
        // captured value.
        val uid = currentUserId()
        scope.launch {
            runCreateShoppingList(name, id, groupId, itemsPolicy, uid, memberIds)
        }
        return id
    }

    fun addShoppingListItem(listId: String, text: String): String {
        val id = UUID.randomUUID().toString()
        val uid = currentUserId()
        scope.launch { runAddShoppingListItem(text, listId, uid, id) }
        return id
    }

    fun toggleShoppingListItem(itemId: String, checked: Boolean) {
        scope.launch { runToggleShoppingListItem(itemId, checked) }
    }

    fun deleteShoppingListItem(itemId: String) {
        scope.launch { runDeleteShoppingListItem(itemId) }
    }

    /** Id of the list last passed to [convertShoppingList]. */
    var justConvertedListId: String? = null

    fun convertShoppingList(
        listId: String,
        amountMinor: Long,
        payerMemberId: String,
        note: String?
    ) {
        // Set right away, before the background conversion runs, and kept even if that conversion
        // fails.
        justConvertedListId = listId
        scope.launch {
            runConvertShoppingList(note, listId, amountMinor, payerMemberId)
        }
    }

    // ── Group members ───────────────────────────────────────────────────

    fun addGroupMember(groupId: String, friendId: String): Unit {
        scope.launch { runAddGroupMember(groupId, friendId) }
    }

    suspend fun removeGroupMember(memberId: String) {
        // An RPC failure is thrown to the caller, so the refresh and poke below are skipped; only
        // the refresh's own failure is ignored.
        supabase.postgrest.rpc("remove_group_member", buildJsonObject { put("p_member_id", memberId) })
        // Reload the groups into Room; a failed refresh is ignored.
        runCatching {
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

}
