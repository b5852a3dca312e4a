package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Upserts a remote shopping-list item into the local cache, skipping writes whose item id is
 * still unresolved.
 */
object ShoppingListItemRowUpsertHandler : RealtimeRouter.RowUpsert {
    override suspend fun apply(payload: JsonObject) {
        val r = SupabaseGroupRepository.parseRow(payload, ShoppingListItemRow.serializer()) ?: return
        // Unlike members, items are checked by their own id against unresolved item ids, not by a
        // parent list id.
        if (r.id in SupabaseGroupRepository.unresolvedShoppingItemIds()) return
        SupabaseGroupRepository.db.shoppingListItemDao().upsert(r.toEntity(System.currentTimeMillis()))
    }
}
