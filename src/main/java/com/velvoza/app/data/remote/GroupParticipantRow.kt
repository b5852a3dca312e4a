/*
 * Decodes a participant row from snake_case JSON fields and converts it to the domain participant.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.GroupTransactionParticipant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing share_minor field decodes as 0.
 */
@Serializable
data class GroupParticipantRow(
    @SerialName("transaction_id") val transactionId: String,
    @SerialName("member_id") val memberId: String,
    @SerialName("share_minor") val shareMinor: Int = 0,
) {
    /**
     * The transaction id is dropped, so only the member and share carry over.
     */
    fun toDomain(): GroupTransactionParticipant = GroupTransactionParticipant(
        memberId = memberId, shareMinor = shareMinor,
    )
}
