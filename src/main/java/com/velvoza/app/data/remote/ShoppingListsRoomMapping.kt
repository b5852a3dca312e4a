package com.velvoza.app.data.remote

import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import com.velvoza.app.data.local.mapper.toDomain

/**
 * Pure mapping from Room entity lists to domain [ShoppingList]s. Groups members and items
 * by listId and maps each [ShoppingListEntity] including nested members and items.
 */
fun shoppingListsRoomToDomain(
    lists: List<ShoppingListEntity>,
    members: List<ShoppingListMemberEntity>,
    items: List<ShoppingListItemEntity>,
): List<ShoppingList> {
    // Grouping once avoids rescanning members and items for every list. Rows whose listId matches
    // no list are dropped. Lists with no rows get empty collections. Output keeps the order of
    // lists.
    val membersByList = members.groupBy { it.listId }
    val itemsByList = items.groupBy { it.listId }
    return lists.map { entity ->
        entity.toDomain(
            membersByList[entity.id].orEmpty(),
            itemsByList[entity.id].orEmpty(),
        )
    }
}
