/*
 * Builds a friend entity owned by the given user and passes it to the repository's optimistic
 * friend write as an INSERT.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.FriendStatus
import com.velvoza.app.data.local.entity.FriendEntity

internal suspend fun supabaseFriendRepositoryAddFriend2(friend: Friend, userId: String, status: FriendStatus) {
    // Status is stored as the lowercased enum constant name, stamped with the current time.
    SupabaseFriendRepository.applyOptimisticFriend(
        "INSERT",
        FriendEntity(
            id = friend.id,
            ownerId = userId,
            name = friend.name,
            email = friend.email,
            status = status.name.lowercase(),
            updatedAt = System.currentTimeMillis()
        )
    )
}
