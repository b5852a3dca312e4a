/*
 * Converts remote shopping-list, member and item rows into local entities, and local entities into
 * domain objects. Each row-to-entity conversion sets updatedAt to the caller's fetch time and
 * turns the text deletedAt into epoch milliseconds. A domain list is built from one list entity
 * plus member and item entities that the caller supplies separately.
 */
package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.ShoppingListItem
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import com.velvoza.app.data.remote.ShoppingListItemRow
import com.velvoza.app.data.remote.ShoppingListMemberRow
import com.velvoza.app.data.remote.ShoppingListRow

/**
 * A deletedAt that is null, blank or unparseable becomes null, so the entity reads as not deleted.
 */
fun ShoppingListRow.toEntity(fetchedAt: Long): ShoppingListEntity = ShoppingListEntity(
    id = id,
    groupId = groupId,
    name = name,
    status = status,
    itemsPolicy = itemsPolicy,
    createdBy = createdBy,
    transactionId = transactionId,
    createdAt = createdAt,
    updatedAt = fetchedAt,
    deletedAt = deletedAt.timestamptzToMillis(),
)

fun ShoppingListMemberRow.toEntity(fetchedAt: Long): ShoppingListMemberEntity = ShoppingListMemberEntity(
    id = id,
    listId = listId,
    memberId = memberId,
    updatedAt = fetchedAt,
    deletedAt = deletedAt.timestamptzToMillis(),
)

fun ShoppingListItemRow.toEntity(fetchedAt: Long): ShoppingListItemEntity = ShoppingListItemEntity(
    id = id,
    listId = listId,
    text = text,
    addedByMemberId = addedByMemberId,
    checked = checked,
    createdAt = createdAt,
    updatedAt = fetchedAt,
    deletedAt = deletedAt.timestamptzToMillis(),
)

/**
 * A null text becomes an empty string. updatedAt and deletedAt are dropped, and a deleted item
 * still maps if it is passed in.
 */
fun ShoppingListItemEntity.toDomain(): ShoppingListItem = ShoppingListItem(
    id = id,
    listId = listId,
    text = text ?: "",
    addedByMemberId = addedByMemberId,
    checked = checked,
    createdAt = createdAt,
)

/**
 * Members and items are not filtered by list id or deletion, so the caller must pass only the ones
 * that belong. Order and duplicates are kept.
 */
fun ShoppingListEntity.toDomain(
    members: List<ShoppingListMemberEntity>,
    items: List<ShoppingListItemEntity>,
): ShoppingList = ShoppingList(
    id = id,
    groupId = groupId,
    name = name,
    status = status,
    itemsPolicy = itemsPolicy,
    createdBy = createdBy,
    transactionId = transactionId,
    createdAt = createdAt,
    memberIds = members.map { it.memberId },
    items = items.map { it.toDomain() },
)

/** The list mapping above, in the form the repositories call it. */
object ShoppingListMapper {
    fun listToDomain(
        list: ShoppingListEntity,
        members: List<ShoppingListMemberEntity>,
        items: List<ShoppingListItemEntity>,
    ): ShoppingList = list.toDomain(members, items)
}
