package com.velvoza.app.data

// A shopping list of a group, with the ids of its members and its items.
data class ShoppingList(
    val id: String,
    val groupId: String,
    val name: String?,
    val status: String = "open",
    val itemsPolicy: String = "all",
    val createdBy: String? = null,
    val transactionId: String? = null,
    val createdAt: String? = null,
    val memberIds: List<String> = emptyList(),
    val items: List<ShoppingListItem> = emptyList(),
)
