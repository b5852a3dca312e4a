package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupMember
import com.velvoza.app.ui.util.isSupportedCurrency
import com.velvoza.app.ui.util.CurrencyController
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.combine
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object SupabaseGroupRepository {

    suspend fun createGroupPlaceholderInvite(memberId: String): String = supabase.postgrest.rpc(
        function = "create_group_placeholder_invite",
        parameters = buildJsonObject { put("p_member_id", memberId) }
    ).decodeAs<String>()

    suspend fun addMemberContact(memberId: String): String = supabase.postgrest.rpc(
        function = "add_member_contact",
        parameters = buildJsonObject { put("p_member_id", memberId) }
    ).decodeAs<String>()

    suspend fun remindGroupMember(
        groupId: String,
        debtorMemberId: String,
        amountMinor: Long
    ): Boolean {
        // Any failure from the call becomes a false result plus a warning rather than an
        // exception, so callers only learn whether it worked.
        val result = runCatching<Unit> {
            supabase.postgrest.rpc(
                function = "remind_group_member",
                parameters = buildJsonObject {
                    put("p_group_id", groupId)
                    put("p_member_id", debtorMemberId)
                    put("p_amount_minor", amountMinor)
                }
            )
        }
        result.exceptionOrNull()?.let { Log.w("VelvozaGroups", "remind_group_member failed", it) }
        return result.isSuccess
    }

    internal suspend fun queryGroupMemberRows(groupId: String): List<GroupMemberRow> {
        return supabase.from("group_members").select {
            filter { eq("group_id", groupId) }
        }.decodeList<GroupMemberRow>()
    }

    private fun observeGroupMemberRows(groupId: String): Flow<List<GroupMemberRow>> = channelFlow {
        refreshTrigger.collect {
            // A failed query is only logged and sends nothing, so subscribers keep the last list
            // and the next refreshTrigger emission retries. A query error never ends the collect
            // loop.
            runCatching { queryGroupMemberRows(groupId) }
                .onSuccess { send(it) }
                .onFailure { Log.w("VelvozaGroups", "group_members query failed for $groupId", it) }
        }
    }

    /**
     * combine emits nothing until both the member rows and the friends list have produced a value,
     * then re-emits when either changes. Each call starts its own member-row query loop.
     */
    fun observeGroupMembers(groupId: String): Flow<List<GroupMember>> = combine(
        observeGroupMemberRows(groupId),
        SupabaseFriendRepository.friends
    ) { memberRows, friendsSnapshot ->
        groupMembersCombiner(memberRows, friendsSnapshot)
    }

    fun observeGroupCandidateFriends(groupId: String): Flow<List<Friend>> = combine(
        observeGroupMemberRows(groupId),
        SupabaseFriendRepository.friends
    ) { memberRows: List<GroupMemberRow>, friendsSnapshot: List<Friend> ->
        groupCandidateFriendsCombiner(memberRows, friendsSnapshot)
    }

    suspend fun checkGroupDuplicate(
        category: String,
        currency: String,
        name: String,
        memberKeys: List<String>
    ): Boolean = supabase.postgrest.rpc(
        function = "check_group_duplicate",
        parameters = buildJsonObject {
            put("p_category", category)
            put("p_currency", currency)
            // Trimmed the same way as in createGroup, so the check compares the name as it would
            // be stored.
            put("p_name", name.trim())
            // Keys are sent as a JSON array in the caller's order.
            put("p_member_keys", buildJsonArray { memberKeys.forEach { add(it) } })
        }
    ).decodeAs<Boolean>()

    suspend fun createGroup(
        name: String,
        category: GroupCategory,
        allowAllEdit: Boolean,
        currency: String
    ): String {
        // Falls back to the current app currency, then to EUR, when the given one is unsupported.
        val sanitizedCurrency = currency.takeIf { isSupportedCurrency(it) }
            ?: CurrencyController.current.takeIf { isSupportedCurrency(it) }
            ?: "EUR"
        return supabase.postgrest.rpc(
            function = "create_group",
            parameters = buildJsonObject {
                put("p_name", name.trim())
                // Sends the enum constant's name, so renaming a GroupCategory constant changes the
                // value the server receives.
                put("p_category", category.name)
                put("p_allow_all_edit", allowAllEdit)
                put("p_currency", sanitizedCurrency)
            }
        ).decodeAs<String>()
    }
}
