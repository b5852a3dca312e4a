/*
 * Loads one owner's friend rows and friend transaction rows, then the profile rows for the
 * distinct linked profile ids among those friends, and returns all three lists in a
 * FriendsSyncPayload. The queries run one after another, and the profile query depends on the
 * friend result.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.postgrest.from

internal object SupabaseFriendRepositoryFriendsSyncFetcher : SupabaseFriendRepository.FriendsSyncFetcher {
    override suspend fun fetch(ownerId: String): SupabaseFriendRepository.FriendsSyncPayload {
        val remoteFriends = supabase.from("friends")
            .select { filter { eq("owner_id", ownerId) } }
            .decodeList<FriendRow>()

        val remoteTransactions = supabase.from("friend_transactions")
            .select { filter { eq("owner_id", ownerId) } }
            .decodeList<TransactionRow>()

        // Only friends linked to a profile need their profile rows fetched.
        val profileIds = remoteFriends.mapNotNull { it.linkedProfileId }.distinct()
        // With no linked ids, the profiles query is skipped and an empty profile list is returned.
        // For example, three friends with null linkedProfileId give an empty list.
        if (profileIds.isEmpty()) {
            return SupabaseFriendRepository.FriendsSyncPayload(remoteFriends, remoteTransactions, emptyList())
        }

        // The ids were passed through distinct, so two friends linked to the same profile put that
        // id into the isIn filter once.
        val profiles = supabase.from("profiles")
            .select { filter { isIn("id", profileIds) } }
            .decodeList<ProfileRow>()
        return SupabaseFriendRepository.FriendsSyncPayload(remoteFriends, remoteTransactions, profiles)
    }
}
