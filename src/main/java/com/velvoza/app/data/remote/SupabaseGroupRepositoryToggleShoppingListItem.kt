/*
 * Sets a shopping list item's checked flag in the local row when that row exists, then queues a
 * toggle RPC keyed by the item id in the outbox and drains the outbox.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.OutboxSync
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

suspend fun SupabaseGroupRepository.toggleShoppingListItem(itemId: String, checked: Boolean) {
    val now = System.currentTimeMillis()

    val existing = db.shoppingListItemDao().getById(itemId)
    // When no local row exists, the local write is skipped but the RPC is still queued.
    if (existing != null) {
        db.shoppingListItemDao().upsert(existing.copy(checked = checked, updatedAt = now))
    }

    val params = buildJsonObject {
        put("p_item_id", itemId)
        put("p_checked", checked)
    }
    OutboxSync.enqueueRpc(
        rpcName = "toggle_shopping_list_item",
        params = params,
        entityType = "shopping_list_item",
        entityId = itemId
    )
    OutboxSync.drainOutbox()
}
