/*
 * Adds a shopping list item optimistically: the trimmed text is stored in the local database
 * first, then the same item is queued as an `add_shopping_list_item` RPC and the outbox is
 * drained.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.sync.OutboxSync
import java.time.Instant
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/** Stores a new shopping list item locally and queues the `add_shopping_list_item` RPC. */
internal suspend fun SupabaseGroupRepository.addShoppingListItem(
    text: String,
    listId: String,
    me: String?,
    itemId: String,
) {
    val trimmed = text.trim()
    // Text that is blank after trimming stores nothing and queues nothing.
    if (trimmed.isEmpty()) return
    val ts = System.currentTimeMillis()
    val list = db.shoppingListDao().getById(listId)
    // Stays null if the list is not stored locally, `me` is null, or `me` has no member row in the
    // list's group.
    val memberId = list?.groupId?.let { gid ->
        me?.let { db.groupMemberDao().memberByProfile(gid, it)?.id }
    }
    // The caller's `itemId` is also sent as `p_id` and used as the outbox key, so the local and
    // remote items share one id.
    db.shoppingListItemDao().upsert(ShoppingListItemEntity(
        itemId,
        listId,
        trimmed,
        memberId,
        false,
        Instant.ofEpochMilli(ts).toString(),
        ts,
        null,
    ))
    OutboxSync.enqueueRpc(
        "add_shopping_list_item",
        buildJsonObject {
            put("p_id", itemId)
            put("p_list_id", listId)
            put("p_text", trimmed)
        },
        "shopping_list_item",
        itemId,
    )
    OutboxSync.drainOutbox()
}
