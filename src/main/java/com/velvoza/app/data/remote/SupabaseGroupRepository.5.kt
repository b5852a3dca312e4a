package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.GroupTransactionParticipant
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object SupabaseGroupRepository {

    // ── Server-side RPC helpers ────────────────────────────────────────────────

    /**
     * Seeds an example group on the server via the seed_example_group() Postgres RPC.
     * Failures are only logged.
     */
    suspend fun seedExampleGroup() {
        runCatching {
            // The RPC takes no arguments, so an empty JSON object is sent.
            supabase.postgrest.rpc(
                "seed_example_group",
                buildJsonObject { }
            )
        }.onFailure { Log.w("VelvozaGroups", "seedExampleGroup failed", it) }
    }

    suspend fun leaveGroup(groupId: String) {
        // Failures in the RPC or the refresh are swallowed, and a failed RPC skips the refresh.
        runCatching {
            supabase.postgrest.rpc("leave_group", buildJsonObject { put("p_group_id", groupId) })
            refreshAllGroupsIntoRoom()
        }
        // Runs whether or not the block above succeeded.
        poke()
    }

    suspend fun rejoinGroup(groupId: String) {
        runCatching {
            supabase.postgrest.rpc("rejoin_group", buildJsonObject { put("p_group_id", groupId) })
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    suspend fun reactivateGroupMember(memberId: String) {
        runCatching {
            supabase.postgrest.rpc(
                "reactivate_group_member",
                buildJsonObject { put("p_member_id", memberId) }
            )
            refreshAllGroupsIntoRoom()
        }
        poke()
    }

    /**
     * SupervisorJob stops one failed launch from cancelling the scope and later expense creations.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** Fire-and-forget async group expense creation — returns immediately. */
    fun createGroupExpense(
        groupId: String,
        description: String,
        category: String?,
        note: String?,
        totalMinor: Long,
        splitType: String,
        occurredOnMillis: Long,
        payerMemberId: String,
        participants: List<GroupTransactionParticipant>
    ) {
        // The user id is read before launching, so the expense is attributed to whoever was signed
        // in at call time, even if that changes before the coroutine runs.
        val userId = currentUserId()
        scope.launch {
            runGroupExpenseCreation(
                groupId, description, category, note, totalMinor, splitType,
                occurredOnMillis, payerMemberId, participants, userId
            )
        }
    }

}
