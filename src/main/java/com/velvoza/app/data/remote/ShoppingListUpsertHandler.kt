/*
 * Applies realtime shopping list upserts to the local store; a payload that fails to parse returns
 * silently.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.mapper.toEntity
import com.velvoza.app.data.sync.RealtimeRouter
import kotlinx.serialization.json.JsonObject

/**
 * Skips rows whose shopping list id is still unresolved locally.
 */
object ShoppingListUpsertHandler : RealtimeRouter.RowUpsert {
  override suspend fun apply(row: JsonObject) {
    val parsed = SupabaseGroupRepository.parseRow(row, ShoppingListRow.serializer()) ?: return
    if (parsed.id in SupabaseGroupRepository.unresolvedShoppingListIds()) return
    // The mapped entity is stamped with the current local time.
    SupabaseGroupRepository.db.shoppingListDao().upsert(parsed.toEntity(System.currentTimeMillis()))
  }
}
