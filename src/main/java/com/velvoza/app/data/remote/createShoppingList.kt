/*
 * Stores a new shopping list and its member rows locally, then queues the same id, name, members
 * and policy for the server and tries to send them at once.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import com.velvoza.app.data.sync.OutboxSync
import java.time.Instant
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Create a shopping list + its initial member snapshot. Room first and unsynced
 * (`synced_at` NULL); then the outbox RPC `create_shopping_list`, with the
 * member snapshot in the payload.
 */
suspend fun createShoppingList(
  name: String,
  listId: String,
  groupId: String,
  itemsPolicy: String,
  createdBy: String?,
  memberIds: List<String>,
) {
  val now = System.currentTimeMillis()
  // A blank or all-whitespace name becomes null, so "  " is stored as a null name and sent as a
  // JSON null for p_name.
  val trimmed = name.trim().ifEmpty { null }
  // createdAt and updatedAt share one clock reading, stored as an ISO-8601 instant string and as
  // epoch milliseconds.
  SupabaseGroupRepository.db.shoppingListDao().upsert(ShoppingListEntity(
    id = listId, groupId = groupId, name = trimmed, status = "open",
    itemsPolicy = itemsPolicy, createdBy = createdBy,
    createdAt = Instant.ofEpochMilli(now).toString(),
    updatedAt = now,
  ))
  SupabaseGroupRepository.db.shoppingListMemberDao().upsertAll(memberIds.map { memberId ->
    ShoppingListMemberEntity(
      id = ShoppingListMemberEntity.idOf(listId, memberId), listId = listId,
      memberId = memberId, updatedAt = now,
    )
  })
  OutboxSync.enqueueRpc(
    rpcName = "create_shopping_list",
    params = buildJsonObject {
      put("p_id", listId)
      put("p_group_id", groupId)
      put("p_name", trimmed)
      // An empty memberIds list still sends an empty array.
      putJsonArray("p_member_ids") { memberIds.forEach { add(it) } }
      put("p_items_policy", itemsPolicy)
    },
    entityType = "shopping_list", entityId = listId,
  )
  OutboxSync.drainOutbox()
}
