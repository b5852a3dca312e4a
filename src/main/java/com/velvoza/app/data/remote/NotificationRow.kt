/*
 * Describes one notification record as decoded from JSON with kotlinx.serialization, mapping each
 * snake_case key to a Kotlin property through SerialName.
 */
package com.velvoza.app.data.remote

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and created_at are required, so decoding fails when either key is absent; every other
 * key may be left out, which yields null or, for is_read, false.
 */
@Serializable
data class NotificationRow(
    val id: String,
    val type: String? = null,
    @SerialName("actor_profile_id") val actorProfileId: String? = null,
    @SerialName("actor_name") val actorName: String? = null,
    @SerialName("transaction_id") val transactionId: String? = null,
    @SerialName("settlement_tx_id") val settlementTxId: String? = null,
    @SerialName("group_id") val groupId: String? = null,
    @SerialName("friend_id") val friendId: String? = null,
    @SerialName("amount_minor") val amountMinor: Long? = null,
    val category: String? = null,
    val description: String? = null,
    @SerialName("occurred_on") val occurredOn: String? = null,
    @SerialName("is_read") val isRead: Boolean = false,
    @SerialName("created_at") val createdAt: String,
    @SerialName("payment_url") val paymentUrl: String? = null,
    @SerialName("claimed_at") val claimedAt: String? = null,
)
