/*
 * Loads one friend row, its transactions and, if linked, its profile for the given owner, bundling
 * them into a detail payload; both friend and transaction queries also filter on owner_id.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.postgrest.from

/** Reads a friend, its transactions and its linked profile from the friends/friend_transactions/profiles tables. */
internal object SupabaseFriendDetailFetcher : SupabaseFriendRepository.FriendDetailFetcher {
    override suspend fun fetch(id: String, uid: String): SupabaseFriendRepository.FriendDetailPayload {
        // Yields null when no row matches both id and owner.
        val friend = supabase.from("friends")
            .select { filter { eq("id", id); eq("owner_id", uid) } }
            .decodeList<FriendRow>().firstOrNull()
        val txns = supabase.from("friend_transactions")
            .select { filter { eq("friend_id", id); eq("owner_id", uid) } }
            .decodeList<TransactionRow>()
        // Empty when the friend is missing or has no linked profile.
        val profiles = friend?.linkedProfileId?.let { pid ->
            supabase.from("profiles").select { filter { eq("id", pid) } }.decodeList<ProfileRow>()
        } ?: emptyList()
        return SupabaseFriendRepository.FriendDetailPayload(friend, txns, profiles)
    }
}
