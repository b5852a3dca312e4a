/*
 * Synced shopping list, linked to a group by groupId; status defaults to "open" and itemsPolicy to
 * "all".
 */
package com.velvoza.app.data.local.entity

data class ShoppingListEntity(
    override val id: String,
    val groupId: String,
    val name: String? = null,
    val status: String = "open",
    val itemsPolicy: String = "all",
    val createdBy: String? = null,
    val transactionId: String? = null,
    val createdAt: String? = null,
    override val updatedAt: Long,
    override val deletedAt: Long? = null,
) : SyncEntity
