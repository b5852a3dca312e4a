package com.velvoza.app.data.remote

/**
 * Bepaalt de groep bij een notificatie:
 *  1. **settlementTxId** → groep van de vereffeningstransactie.
 *  2. **transactionId** → groep van de groepstransactie, anders de
 *     brongroep van de vriendentransactie.
 */
internal suspend fun resolveNotificationGroupId(
    settlementTxId: String?,
    transactionId: String?,
): String? {
    // If the settlement id resolves to no group, resolution falls through to transactionId.
    settlementTxId?.let { id ->
        SupabaseGroupRepository.groupIdOfGroupTransaction(id)?.let { return it }
    }
    val id = transactionId ?: return null
    SupabaseGroupRepository.groupIdOfGroupTransaction(id)?.let { return it }
    // Returns null when the id matches neither a group nor a friend transaction.
    return SupabaseGroupRepository.originGroupIdOfFriendTransaction(id)
}
