/*
 * Holds one shopping list item as a serializable row, with snake_case keys mapped to properties.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to defaults: checked becomes false, the others null.
 */
@Serializable
data class ShoppingListItemRow(
    val id: String,
    @SerialName("list_id") val listId: String,
    val text: String? = null,
    @SerialName("added_by_member_id") val addedByMemberId: String? = null,
    val checked: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("deleted_at") val deletedAt: String? = null,
)
