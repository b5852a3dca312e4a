package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.Notification
import com.velvoza.app.data.TransactionCategory
import com.velvoza.app.data.local.entity.NotificationEntity
import com.velvoza.app.data.remote.NotificationRow
import java.time.LocalDateTime
import java.time.ZoneId

/**
 * Mapper da Row a Entity + Entity a Domain per le notifiche.
 */

fun NotificationRow.toEntity(ownerId: String, fetchedAt: Long) = NotificationEntity(
    id = id,
    ownerId = ownerId,
    type = type,
    actorProfileId = actorProfileId,
    actorName = actorName,
    transactionId = transactionId,
    settlementTxId = settlementTxId,
    groupId = groupId,
    friendId = friendId,
    amountMinor = amountMinor,
    category = category,
    description = description,
    occurredOn = occurredOn,
    paymentUrl = paymentUrl,
    claimedAt = claimedAt.timestamptzToMillis(),
    isRead = isRead,
    createdAt = createdAt,
    updatedAt = fetchedAt
)

/**
 * Creation time is parsed from the stored createdAt text; a failed parse gives 0.
 */
fun NotificationEntity.toDomain(): Notification {
    // This value also stands in for occurredOnMillis when occurredOn is null.
    val createdMillis = createdAt.parseTimestamptzMillis()
    return Notification(
        id = id,
        type = type.orEmpty(),
        actorProfileId = actorProfileId,
        actorName = actorName?.takeIf { it.isNotBlank() } ?: "Qualcuno",
        transactionId = transactionId,
        settlementTxId = settlementTxId,
        groupId = groupId,
        friendId = friendId,
        // importo mancante → 0
        amountMinor = (amountMinor ?: 0L).toInt(),
        category = category.toCategory(),
        description = description.orEmpty(),
        occurredOnMillis = occurredOn?.localDateToMillis() ?: createdMillis,
        isRead = isRead,
        createdAtMillis = createdMillis,
        paymentUrl = paymentUrl,
        claimedAt = claimedAt
    )
}

/**
 * The match ignores case. A null, empty or unknown category maps to OTHER.
 */
private fun String?.toCategory(): TransactionCategory =
    TransactionCategory.entries.find { it.name.equals(this ?: "", ignoreCase = true) }
        ?: TransactionCategory.OTHER

private fun String.parseTimestamptzMillis(): Long {
    // Prima il parser TIMESTAMPTZ, poi stringa senza fuso (ISO di LocalDateTime)
    // interpretata nel fuso di sistema; altrimenti 0 (epoca).
    this.timestamptzToMillis()?.let { return it }
    // runCatching swallows any parse exception, so a malformed timestamp never makes mapping a
    // notification throw.
    return runCatching {
        LocalDateTime.parse(this).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }.getOrDefault(0L)
}
