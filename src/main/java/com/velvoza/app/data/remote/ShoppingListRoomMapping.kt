package com.velvoza.app.data.remote

import com.velvoza.app.data.ShoppingList
import com.velvoza.app.data.local.entity.ShoppingListEntity
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import com.velvoza.app.data.local.mapper.toDomain

/** Maps a Room list row with its members and items to a domain [ShoppingList], or null if [list] is null. */
fun shoppingListRoomToDomain(
    list: ShoppingListEntity?,
    members: List<ShoppingListMemberEntity>,
    items: List<ShoppingListItemEntity>,
): ShoppingList? {
    if (list == null) return null
    // Members and items are passed on as given, with no filtering by listId, so they should
    // already belong to this list.
    return list.toDomain(members, items)
}
