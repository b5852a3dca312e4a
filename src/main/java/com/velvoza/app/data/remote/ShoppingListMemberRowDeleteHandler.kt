package com.velvoza.app.data.remote

import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Tombstones a remote shopping-list member, skipping deletes whose parent list is still
 * unresolved.
 */
object ShoppingListMemberRowDeleteHandler : RealtimeRouter.RowDelete {
    override suspend fun apply(payload: JsonObject) {
        // A payload without an id is dropped.
        val id = SupabaseGroupRepository.idOf(payload) ?: return
        // The member id starts with the parent list id followed by ':'.
        // Skip the tombstone while that list is still an unresolved id.
        val listId = id.substringBefore(":")
        // An id with no ':' is compared whole, because substringBefore then returns the entire
        // string.
        if (listId in SupabaseGroupRepository.unresolvedShoppingListIds()) return
        SupabaseGroupRepository.db.shoppingListMemberDao().tombstone(id, System.currentTimeMillis())
    }
}
