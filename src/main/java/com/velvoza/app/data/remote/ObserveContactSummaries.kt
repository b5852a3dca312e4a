package com.velvoza.app.data.remote

import android.util.Log
import com.velvoza.app.data.ContactSummary
import io.github.jan.supabase.realtime.PostgresAction
import io.github.jan.supabase.realtime.channel
import io.github.jan.supabase.realtime.postgresChangeFlow
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

suspend fun ProducerScope<List<ContactSummary>>.observeContactSummaries() {
  // Ensure the friend list is loaded before any derivation.
  if (SupabaseFriendRepository.friends.value.isEmpty()) {
    runCatching { SupabaseFriendRepository.refresh() }
  }

  // Initial emission (covers first load).
  emitContactSummaries()

  // Without a signed-in user only the initial list is sent and no listeners are set up.
  val uid = SupabaseGroupRepository.currentUserId() ?: return
  // Numbering the channel names keeps each collection's channels distinct from any earlier or
  // concurrent one.
  val seq = SupabaseGroupRepository.channelSeq.incrementAndGet()

  // Event sources: each change on these tables triggers a re-query.
  val channels =
      listOf(
          supabase.channel("contacts_groups_${uid}_$seq") to "groups",
          supabase.channel("contacts_members_${uid}_$seq") to "group_members",
          supabase.channel("contacts_tx_${uid}_$seq") to "group_transactions",
          supabase.channel("contacts_part_${uid}_$seq") to "group_transaction_participants",
      )

  val jobs =
      channels.map { (channel, table) ->
        channel
            .postgresChangeFlow<PostgresAction>(schema = "public") { this.table = table }
            .onEach { emitContactSummaries() }
            .launchIn(this)
      }

  // Friend list changes and local pokes also trigger a re-query.
  val friendsJob = SupabaseFriendRepository.friends.onEach { emitContactSummaries() }.launchIn(this)
  val pokeJob = SupabaseGroupRepository.localPokes.onEach { emitContactSummaries() }.launchIn(this)

  // Change flows are registered above, before subscribing, so the channels know which tables to
  // deliver.
  for ((channel, _) in channels) {
    runCatching { channel.subscribe(blockUntilSubscribed = false) }
        .onFailure { Log.w("VelvozaGroups", "contacts subscribe failed", it) }
  }

  awaitClose {
    jobs.forEach { it.cancel() }
    friendsJob.cancel()
    pokeJob.cancel()
    // Unsubscribing and removing suspend and this block cannot, so they run on the repository
    // scope, which outlives this producer.
    SupabaseGroupRepository.scope.launch {
      for ((channel, _) in channels) {
        runCatching { channel.unsubscribe() }
            .onFailure { Log.w("VelvozaGroups", "contacts unsubscribe failed", it) }
      }
      removeContactChannels(channels)
    }
  }
}

internal suspend fun ProducerScope<List<ContactSummary>>.emitContactSummaries() {
  try {
    val contactSummaries = SupabaseGroupRepository.queryContactSummaries()
    send(contactSummaries)
  } catch (e: Throwable) {
    Log.w("VelvozaGroups", "queryContactSummaries failed", e)
    // A failed query sends an empty list instead of ending the flow.
    send(emptyList())
  }
}
