/*
 * Models one transaction as JSON for kotlinx.serialization, with SerialName mapping camelCase
 * properties to snake_case keys.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only category and note are optional, defaulting to null; the default Json configuration omits
 * such default values when encoding.
 */
@Serializable
private data class TransactionInsert(
    val id: String,
    @SerialName("owner_id") val ownerId: String,
    @SerialName("friend_id") val friendId: String,
    @SerialName("amount_minor") val amountMinor: Int,
    val description: String,
    val category: String? = null,
    val note: String? = null,
    @SerialName("total_amount_minor") val totalAmountMinor: Long,
    @SerialName("split_type") val splitType: String,
    @SerialName("paid_by_owner") val paidByOwner: Boolean,
    @SerialName("occurred_on") val occurredOn: String,
    val settled: Boolean,
)
