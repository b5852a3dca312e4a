/*
 * Holds one shopping-list entry, unchecked and without a creation time by default.
 */
package com.velvoza.app.data

data class ShoppingListItem(
    val id: String,
    val listId: String,
    val text: String,
    val addedByMemberId: String?,
    val checked: Boolean = false,
    val createdAt: String? = null,
)
