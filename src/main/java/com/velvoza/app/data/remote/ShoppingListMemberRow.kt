/*
 * Serializable row tying one member to one shopping list.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only deletedAt may be absent from input; it then decodes as null.
 */
@Serializable
data class ShoppingListMemberRow(
    val id: String,
    @SerialName("list_id") val listId: String,
    @SerialName("member_id") val memberId: String,
    @SerialName("deleted_at") val deletedAt: String? = null,
)
