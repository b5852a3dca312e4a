/*
 * Maps a decoded group transaction record, whose JSON keys are snake_case, to the GroupTransaction
 * domain model. The caller supplies the participants separately, because the row does not carry
 * them.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.GroupTransactionParticipant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when id, group_id or occurred_on is absent, since they have no defaults. A
 * missing kind becomes "expense" and a missing total_amount_minor becomes 0.
 */
@Serializable
data class GroupTransactionRow(
    val id: String,
    @SerialName("group_id") val groupId: String,
    val description: String? = null,
    val category: String? = null,
    @SerialName("payer_member_id") val payerMemberId: String? = null,
    @SerialName("total_amount_minor") val totalAmountMinor: Long = 0,
    @SerialName("split_type") val splitType: String? = null,
    val note: String? = null,
    @SerialName("occurred_on") val occurredOn: String,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("created_by") val createdBy: String? = null,
    val kind: String = "expense",
    @SerialName("settlement_status") val settlementStatus: String? = null,
    @SerialName("confirmed_at") val confirmedAt: String? = null,
) {
    /**
     * A blank category or note, such as "  ", becomes null. Every other field is passed through
     * unchanged.
     */
    fun toDomain(participants: List<GroupTransactionParticipant>): GroupTransaction =
        GroupTransaction(
            id = id,
            groupId = groupId,
            description = description,
            category = category?.takeIf { it.isNotBlank() },
            payerMemberId = payerMemberId,
            totalAmountMinor = totalAmountMinor,
            splitType = splitType,
            note = note?.takeIf { it.isNotBlank() },
            occurredOn = occurredOn,
            createdAt = createdAt,
            createdBy = createdBy,
            participants = participants,
            kind = kind,
            settlementStatus = settlementStatus,
            confirmedAt = confirmedAt,
        )
}
