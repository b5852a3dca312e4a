/*
 * Tombstones one shopping-list item in Room, then queues the matching server delete and tries to
 * flush the outbox at once.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Soft-delete a shopping-list item (tombstone, outbox). */
suspend fun deleteShoppingListItem(itemId: String) {
  val now = System.currentTimeMillis()
  SupabaseGroupRepository.db.shoppingListItemDao().tombstone(itemId, now)
  OutboxSync.enqueueRpc(
    rpcName = "delete_shopping_list_item",
    params = buildJsonObject { put("p_item_id", itemId) },
    entityType = "shopping_list_item", entityId = itemId,
  )
  // No poke call follows here, unlike in deleteGroupTransaction.
  OutboxSync.drainOutbox()
}
