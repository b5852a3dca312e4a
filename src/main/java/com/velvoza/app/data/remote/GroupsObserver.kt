package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.Group
import io.github.jan.supabase.postgrest.from
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import io.github.jan.supabase.realtime.realtime
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

private const val TAG = "VelvozaGroups"

/**
 * The groups of the list, less those I left or was removed from: the backend still shows me those
 * (the contact view offers to rejoin them), but they are off my Groups tab until I rejoin.
 */
private suspend fun listedGroups(archived: Boolean): List<Group> {
    val uid = SupabaseGroupRepository.currentUserId().orEmpty()
    val left = supabase.from("group_members").select { filter { eq("profile_id", uid) } }
        .decodeList<GroupMemberRow>().filter { it.removedAt != null }.map { it.groupId }
    return SupabaseGroupRepository.queryGroups(archived).filter { it.id !in left }
}

/**
 * Emits the groups for the given archive state and re-queries them whenever
 * the realtime "groups" table changes, until the flow is closed.
 */
internal suspend fun ProducerScope<List<Group>>.observeGroups(
    archived: Boolean,
) {
    runCatching { send(listedGroups(archived)) }
        .onFailure { t ->
            Log.w(TAG, "queryGroups($archived) failed", t)
            // An empty list is sent so collectors still get a first value. Later refresh failures
            // only log and keep the last list.
            send(emptyList())
        }

    // Without a signed-in user there is no realtime subscription, only the initial emission.
    val uid = SupabaseGroupRepository.currentUserId() ?: return

    val kind = if (archived) "groupsArch" else "groups"
    // The counter makes ids differ between calls with the same user and archive state.
    val channelId = "${kind}_${uid}_${SupabaseGroupRepository.channelSeq.incrementAndGet()}"
    val channel = supabase.channel(channelId)

    // The change listener is registered before subscribe().
    val collector = channel.postgresChangeFlow<PostgresAction>(
        schema = "public",
    ) {
        table = "groups"
    }.onEach {
        // Any action on any groups row triggers a full re-query; the payload is ignored.
        runCatching { send(listedGroups(archived)) }
            .onFailure { t -> Log.w(TAG, "groups refresh failed", t) }
    }.launchIn(this)

    runCatching { channel.subscribe() }
        .onFailure { Log.w(TAG, "groups subscribe failed", it) }

    awaitClose {
        collector.cancel()
        // awaitClose's block cannot suspend and this scope is closing, so removal runs on the
        // repository scope.
        SupabaseGroupRepository.scope.launch {
            runCatching { supabase.realtime.removeChannel(channel) }
        }
    }
}
