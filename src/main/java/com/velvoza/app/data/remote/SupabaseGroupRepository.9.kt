package com.velvoza.app.data.remote

import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.postgrest.postgrest
import io.github.jan.supabase.postgrest.query.Columns
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

object SupabaseGroupRepository {

    // ── groups ────────────────────────────────────────────────────────────────

/**
 * Ask the server to map a code to a group. On success the caller becomes a
 * member of that group; on failure an exception propagates.
 */
suspend fun joinGroupByCode(code: String): String? {
    // Surrounding whitespace is trimmed before sending.
    return supabase.postgrest.rpc(
        function = "join_group_by_code",
        parameters = buildJsonObject { put("p_code", code.trim()) }
    ).decodeAs<String?>()
}

suspend fun fetchJoinCode(groupId: String): String? {
    // Any error is swallowed and returns null, so null means either no code row or a failed
    // request.
    return runCatching {
        supabase.from("group_join_codes")
            .select(columns = Columns.ALL) {
                // Only the first matching row's code is used if several come back.
                filter { eq("group_id", groupId) }
            }
            .decodeList<JoinCodeRow>()
            .firstOrNull()
            ?.code
    }.getOrNull()
}

suspend fun fetchAllowJoinByCode(groupId: String): Boolean {
    // Unlike the other lookups, a failure here falls back to true, as does a missing row or a null
    // field, so callers treat joining by code as allowed unless the server says otherwise.
    return runCatching {
        supabase.from("groups")
            .select(columns = Columns.ALL) {
                filter { eq("id", groupId) }
            }
            .decodeList<GroupRow>()
            .firstOrNull()
            ?.allowJoinByCode
    }.getOrNull() ?: true
}

suspend fun regenerateJoinCode(groupId: String): String {
    // Errors propagate here, unlike in fetchJoinCode.
    return supabase.postgrest.rpc(
        function = "regenerate_join_code",
        parameters = buildJsonObject { put("p_group_id", groupId) }
    ).decodeAs<String>()
}

/**
 * Returns the current view-only link for the group, or null if there is none
 * or the call fails.
 */
suspend fun fetchGroupViewLink(groupId: String): GroupViewLink? {
    return runCatching {
        supabase.postgrest
            .rpc(function = "get_group_view_link", parameters = buildJsonObject { put("p_group_id", groupId) })
            .let { res ->
                // A JSON null or a body that fails to decode both count as
                // no link.
                try {
                    res.decodeAs<GroupViewLink?>()
                } catch (e: Exception) {
                    null
                }
            }
    }.getOrNull()
}

/**
 * Enables the view-only link and returns it.
 */
suspend fun enableGroupViewLink(groupId: String): GroupViewLink {
    return supabase.postgrest.rpc(
        function = "enable_group_view_link",
        parameters = buildJsonObject { put("p_group_id", groupId) }
    ).decodeAs<GroupViewLink>()
}

}
