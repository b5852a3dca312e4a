/*
 * Adds a friend to a group through the `add_group_member` RPC, retrying on failure and recording a
 * user-facing error only once every attempt has failed; `poke()` follows either way.
 */
package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.R
import com.velvoza.app.data.AppContextHolder
import io.github.jan.supabase.postgrest.postgrest
import kotlinx.coroutines.delay
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Calls `add_group_member` RPC. Silently swallows failure (logs + sets lastError). */
internal suspend fun SupabaseGroupRepository.addGroupMember(groupId: String, friendId: String) {
    var ok = false
    // Four attempts at most: the first three failures each wait 400 ms, and the fourth logs and
    // sets `lastError`.
    repeat(4) { attempt ->
        if (ok) return@repeat
        val r = runCatching {
            supabase.postgrest.rpc("add_group_member", buildJsonObject {
                put("p_group_id", groupId)
                put("p_friend_id", friendId)
            })
        }
        if (r.isSuccess) ok = true
        else if (attempt < 3) {
            delay(400)
        } else {
            Log.w("VelvozaGroups", "add_group_member failed", r.exceptionOrNull())
            lastError = AppContextHolder.context.getString(R.string.error_add_person_failed)
        }
    }
    // Runs whether the RPC succeeded or not.
    poke()
}
