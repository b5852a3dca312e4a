package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Zet de archiefstatus van een groep.
 */
internal suspend fun setArchived(id: String, value: Boolean) {
    // Failures are not rethrown. They are logged and reported through lastError, with a generic
    // message when the exception has none.
    runCatching {
        val params = buildJsonObject {
            put("p_group_id", id)
            put("p_archived", value)
        }
        supabase.postgrest.rpc("set_group_archived", params)
    }.onFailure { e ->
        Log.w("VelvozaGroups", "setArchived($value) failed", e)
        SupabaseGroupRepository.lastError =
            e.message ?: AppContextHolder.context.getString(R.string.error_operation_failed)
    }
}
