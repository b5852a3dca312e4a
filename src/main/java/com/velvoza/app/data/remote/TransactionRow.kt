package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Wire-format transaction row. */
@Serializable
data class TransactionRow(
    val id: String,
    @SerialName("friend_id") val friendId: String,
    @SerialName("amount_minor") val amountMinor: Int,
    val description: String? = null,
    val category: String? = null,
    val note: String? = null,
    @SerialName("total_amount_minor") val totalAmountMinor: Long? = null,
    @SerialName("split_type") val splitType: String? = null,
    @SerialName("paid_by_owner") val paidByOwner: Boolean? = null,
    @SerialName("occurred_on") val occurredOn: String,
    @SerialName("settled_at") val settledAt: String? = null,
    @SerialName("settled_amount_minor") val settledAmountMinor: Long = 0,
    @SerialName("created_at") val createdAt: String? = null,
    // Source group and group transaction, when the row came from a group.
    @SerialName("origin_group_id") val originGroupId: String? = null,
    @SerialName("origin_group_transaction_id") val originGroupTransactionId: String? = null,
    val settled: Boolean,
)
