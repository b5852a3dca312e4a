/*
 * Synced item of one shopping list, found through listId; items start unchecked, and text and
 * createdAt may be null.
 */
package com.velvoza.app.data.local.entity

data class ShoppingListItemEntity(
    override val id: String,
    val listId: String,
    val text: String? = null,
    val addedByMemberId: String? = null,
    val checked: Boolean = false,
    val createdAt: String? = null,
    override val updatedAt: Long,
    override val deletedAt: Long? = null,
) : SyncEntity
