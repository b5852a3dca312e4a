@file:JvmName("FriendTransactionKt")

package com.velvoza.app.data

import kotlin.ranges.coerceAtLeast

/**
 * Vero se il movimento proviene da un gruppo (ha un `originGroupId`).
 */
val FriendTransaction.isFromGroup: Boolean
    get() = originGroupId != null

/**
 * Quota residua in centesimi di questo movimento. Se la parte saldata
 * supera l'importo, il residuo resta zero.
 */
val FriendTransaction.openMinor: Int
    get() = (kotlin.math.abs(amountMinor) - settledAmountMinor).coerceAtLeast(0L).toInt()

/**
 * Quota residua di questo movimento con lo stesso segno di `amountMinor` (vedi [openMinor]).
 */
val FriendTransaction.signedOpenMinor: Int
    get() = if (amountMinor >= 0) openMinor else -openMinor
