package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

// Skipped while the item still has unresolved local writes.
/** Per-kind realtime delete. */
internal object ShoppingItemRowDelete : RealtimeRouter.RowDelete {
    override suspend fun apply(json: JsonObject) {
        // Payloads without a readable id are dropped silently.
        val id = SupabaseGroupRepository.idOf(json) ?: return
        if (id in SupabaseGroupRepository.unresolvedShoppingItemIds()) return
        // The tombstone time comes from the local clock, not the server.
        SupabaseGroupRepository.db.shoppingListItemDao().tombstone(id, System.currentTimeMillis())
    }
}
