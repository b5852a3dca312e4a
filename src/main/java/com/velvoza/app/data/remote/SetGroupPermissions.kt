package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Werkt de ledenrechten van een groep bij. Een fout wordt gemeld via
 * [SupabaseGroupRepository.lastError].
 */
internal suspend fun setGroupPermissions(
    id: String,
    allowAddMembers: Boolean,
    allowAddExpenses: Boolean,
    allowEdit: Boolean,
    allowDelete: Boolean,
    allowJoinByCode: Boolean,
) {
    // Errors are caught and reported via lastError rather than thrown, so callers cannot detect
    // failure from the return.
    runCatching {
        val params = buildJsonObject {
            // The parameter names must match the server function exactly. This one takes p_id,
            // while set_group_archived takes p_group_id.
            put("p_id", id)
            put("p_allow_add_members", allowAddMembers)
            put("p_allow_add_expenses", allowAddExpenses)
            put("p_allow_edit", allowEdit)
            put("p_allow_delete", allowDelete)
            put("p_allow_join_by_code", allowJoinByCode)
        }
        supabase.postgrest.rpc("set_group_permissions", params)
    }.onFailure { e ->
        Log.w("VelvozaGroups", "setGroupPermissions failed", e)
        SupabaseGroupRepository.lastError =
            e.message ?: AppContextHolder.context.getString(R.string.error_operation_failed)
    }
    // Runs whether or not the RPC succeeded.
    SupabaseGroupRepository.poke()
}
