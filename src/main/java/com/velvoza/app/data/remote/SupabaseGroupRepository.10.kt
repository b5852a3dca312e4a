package com.velvoza.app.data.remote

import com.velvoza.app.data.Group
import com.velvoza.app.data.GroupTransaction
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Order
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object SupabaseGroupRepository {

    /** Disable the share-link for a group. */
    suspend fun disableGroupViewLink(groupId: String) {
        // Passes false to the shared setter, which turns the link off.
        supabase.postgrest.rpc("set_group_view_enabled", buildJsonObject {
            put("p_group_id", groupId)
            put("p_enabled", false)
        })
    }

    /** Regenerate the password for a group's share-link. Returns the new password. */
    suspend fun regenerateGroupViewPassword(groupId: String): String =
        supabase.postgrest.rpc("regenerate_group_view_password", buildJsonObject {
            put("p_group_id", groupId)
        }).decodeAs<String>()

    /** Builds a shareable group-view URL from a token. */
    fun groupViewUrl(token: String): String = "https://shared-ledger.example/g/?t=$token"

    /**
     * Returns null when no group row has this id.
     */
    suspend fun getGroup(id: String): Group? =
        supabase.from("groups").select {
            filter { eq("id", id) }
        }.decodeList<GroupRow>().firstOrNull()?.toDomain()

    private suspend fun queryGroups(archived: Boolean): List<Group> =
        supabase.from("groups").select {
            filter { eq("archived", archived) }
            // Newest-created groups come first in both the active and archived lists.
            order("created_at", order = Order.DESCENDING)
        }.decodeList<GroupRow>().map { it.toDomain() }

    private suspend fun queryGroupTransactions(groupId: String): List<GroupTransaction> {
        val txns = supabase.from("group_transactions").select {
            filter { eq("group_id", groupId) }
        }.decodeList<GroupTransactionRow>()
        val participants = queryAllParticipants()
        // Indexes participants by transaction id so each transaction is matched with one map
        // lookup.
        val pByTxn = participants.groupBy { it.transactionId }
        // Transactions with no participant rows get an empty list, and the result is ordered by
        // date, newest first, with createdAt breaking ties.
        return txns.map { t ->
            val ps = pByTxn[t.id].orEmpty().map { it.toDomain() }
            t.toDomain(ps)
        }.sortedWith(compareByDescending<GroupTransaction> { it.date }.thenByDescending { it.createdAt })
    }

    private suspend fun queryAllParticipants(): List<GroupParticipantRow> =
        supabase.from("group_transaction_participants").select().decodeList()

    /** Observers of the active and archived group lists. */
    fun observeGroups(): Flow<List<Group>> = observeGroupsByArchived(archived = false)
    fun observeArchivedGroups(): Flow<List<Group>> = observeGroupsByArchived(archived = true)

    private fun observeGroupsByArchived(archived: Boolean): Flow<List<Group>> =
        channelFlow {
            // Each collector runs the query again and receives its own list.
            send(queryGroups(archived))
        }

}
