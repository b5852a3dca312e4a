package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.ProfileEntity

// Rebuilds the friends projection from the cached friends, transactions and profiles for the current owner.
internal fun buildFriendsProjection(
    friends: List<FriendEntity>,
    transactions: List<FriendTransactionEntity>,
    profiles: List<ProfileEntity>,
): List<Friend> =
    SupabaseFriendRepository.buildFriendsCache(
        friends,
        transactions,
        profiles,
        SupabaseFriendRepository.projectionOwner(),
    )
