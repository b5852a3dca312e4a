package com.velvoza.app.data

/**
 * Movimento contabile con un amico.
 *
 * `amountMinor` e' un importo con segno: il segno determina la direzione del residuo
 * calcolato da [signedOpenMinor]; `settledAmountMinor` e' la parte gia' saldata.
 */
data class FriendTransaction(
    val id: String,
    val category: String?,
    val description: String,
    val amountMinor: Int,
    val settled: Boolean,
    val dateMillis: Long,
    val note: String? = null,
    val totalAmountMinor: Long? = null,
    val splitType: String? = null,
    val paidByOwner: Boolean? = null,
    val settledAt: String? = null,
    val settledAmountMinor: Long = 0L,
    val createdAt: String? = null,
    val originGroupId: String? = null,
    val originGroupTransactionId: String? = null,
)
