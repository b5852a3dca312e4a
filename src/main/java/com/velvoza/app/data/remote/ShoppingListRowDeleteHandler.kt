package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Routes a remote DELETE of a shopping list by tombstoning it plus its cached
 * children (members and items), skipping lists whose id is still unresolved.
 */
object ShoppingListRowDeleteHandler : RealtimeRouter.RowDelete {
    /**
     * A payload with no readable id is dropped, so nothing is tombstoned.
     */
    override suspend fun apply(payload: JsonObject) {
        val id = SupabaseGroupRepository.idOf(payload) ?: return
        if (id in SupabaseGroupRepository.unresolvedShoppingListIds()) return
        // One timestamp is shared, so the list and every child tombstoned here get the same
        // deletion time.
        val now = System.currentTimeMillis()
        SupabaseGroupRepository.db.shoppingListDao().tombstone(id, now)
        SupabaseGroupRepository.db.shoppingListMemberDao().activeIds(id).forEach { SupabaseGroupRepository.db.shoppingListMemberDao().tombstone(it, now) }
        SupabaseGroupRepository.db.shoppingListItemDao().activeIds(id).forEach { SupabaseGroupRepository.db.shoppingListItemDao().tombstone(it, now) }
    }
}
