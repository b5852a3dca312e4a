/*
 * Converts a shopping list: it marks the stored list as converted, queues `convert_shopping_list`,
 * drains the outbox and then calls `poke()`.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Marks the shopping list [listId] as converted locally and queues the
 * `convert_shopping_list` RPC with the amount, payer and note. */
internal suspend fun SupabaseGroupRepository.convertShoppingList(
    note: String?,
    listId: String,
    amountMinor: Long,
    payerMemberId: String?,
) {
    val now = System.currentTimeMillis()
    // Null or whitespace-only notes become null, e.g. "  " is sent as null.
    val trimmedNote = note?.trim()?.takeIf { it.isNotEmpty() }
    // If the list is not stored locally, nothing changes locally, but the RPC is still queued.
    db.shoppingListDao().getById(listId)?.let { list ->
        db.shoppingListDao().upsert(list.copy(status = "converted", updatedAt = now))
    }
    OutboxSync.enqueueRpc(
        "convert_shopping_list",
        buildJsonObject {
            put("p_list_id", listId)
            put("p_amount_minor", amountMinor)
            // Null payer and note values go into the JSON as explicit nulls.
            put("p_payer_member_id", payerMemberId)
            put("p_note", trimmedNote)
        },
        "shopping_list",
        listId,
    )
    OutboxSync.drainOutbox()
    poke()
}
