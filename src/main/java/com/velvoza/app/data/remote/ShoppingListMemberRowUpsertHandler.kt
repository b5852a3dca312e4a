package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Upserts a remote shopping-list member into the local cache, skipping writes whose parent
 * list is still unresolved.
 */
object ShoppingListMemberRowUpsertHandler : RealtimeRouter.RowUpsert {
    override suspend fun apply(payload: JsonObject) {
        val r = SupabaseGroupRepository.parseRow(payload, ShoppingListMemberRow.serializer()) ?: return
        // The check uses the parent listId, not the member's own id, because unresolved ids are
        // tracked per list.
        if (r.listId in SupabaseGroupRepository.unresolvedShoppingListIds()) return
        SupabaseGroupRepository.db.shoppingListMemberDao().upsert(r.toEntity(System.currentTimeMillis()))
    }
}
