/*
 * Ties a settlement transaction id to a PendingRole.
 */
package com.velvoza.app.data

data class PendingInfo(
    val settlementTxId: String,
    val role: PendingRole,
)
