/*
 * Turns a possibly missing local friend entity into a live stream of domain Friend values and
 * forwards that stream to the collector. A null entity yields a single null. Otherwise, the
 * friend's stored transactions, newest dateMillis first, are combined with its linked profile, and
 * blank display names or usernames become null.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.Friend
import com.velvoza.app.data.local.entity.FriendEntity
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.local.mapper.toDomain
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

internal suspend fun FlowCollector<Friend?>.emitObservedFriend(entity: FriendEntity?, friendId: String) {
    val observedFlow: Flow<Friend?> = if (entity == null) {
        flowOf(null)
    } else {
        // An unlinked friend gets a constant null profile flow, so combine still has two sources
        // and emits once transactions arrive.
        val profileFlow = entity.linkedProfileId?.let { id ->
            SupabaseFriendRepository.db.profileDao().observeProfile(id)
        } ?: flowOf(null)

        combine(
            SupabaseFriendRepository.db.friendTransactionDao().observeFriendTransactions(friendId),
            profileFlow,
        ) { entities: List<FriendTransactionEntity>, profile: ProfileEntity? ->
            entity.toDomain(
                entities.map { it.toDomain() }.sortedByDescending { it.dateMillis },
                profile?.displayName?.takeIf { it.isNotBlank() },
                profile?.username?.takeIf { it.isNotBlank() },
            )
        }
    }

    // emitAll suspends until the chosen flow completes, forwarding every update.
    emitAll(observedFlow)
}
