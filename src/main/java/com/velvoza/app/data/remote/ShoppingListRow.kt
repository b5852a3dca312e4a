package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A `shopping_lists` row. Only id and group_id are required; absent status and items_policy
 * decode as "open" and "all".
 */
@Serializable
data class ShoppingListRow(
    val id: String,
    @SerialName("group_id") val groupId: String,
    val name: String? = null,
    val status: String = "open",
    @SerialName("items_policy") val itemsPolicy: String = "all",
    @SerialName("created_by") val createdBy: String? = null,
    @SerialName("transaction_id") val transactionId: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("deleted_at") val deletedAt: String? = null,
)
