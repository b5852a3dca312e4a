package com.velvoza.app.data

import kotlin.math.abs

data class GroupTransaction(
    val id: String,
    val groupId: String,
    val description: String?,
    val category: String?,
    val payerMemberId: String?,
    val totalAmountMinor: Long,
    val splitType: String?,
    val note: String?,
    val occurredOn: String,
    val createdAt: String? = null,
    val createdBy: String? = null,
    val participants: List<GroupTransactionParticipant> = emptyList(),
    val kind: String = "expense",
    val settlementStatus: String? = null,
    val confirmedAt: String? = null,
)

/**
 * Pure helper: returns true iff [memberId] is this transaction's payer or one
 * of its participants. False when [memberId] is null.
 */
fun GroupTransaction.involvesMember(memberId: String?): Boolean {
    if (memberId == null) return false
    if (payerMemberId == memberId) return true
    return participants.any { it.memberId == memberId }
}

/**
 * Pure helper: the signed net a given member has on a single group expense,
 * from that member's point of view — what they paid minus their own share.
 */
fun GroupTransaction.netForMember(memberId: String?): Long {
    if (memberId == null) return 0L
    val paidMinor = if (payerMemberId == memberId) totalAmountMinor else 0L
    // A payer who is not a participant nets the whole total; a participant who did not pay nets
    // minus their share.
    val shareMinor = participants.firstOrNull { it.memberId == memberId }?.shareMinor?.toLong() ?: 0L
    return paidMinor - shareMinor
}

/**
 * Pure helper: sums [netForMember] across every group expense. Positive =
 * this member is owed overall; negative = owes. Zero when [memberId] is null
 * (not linked).
 */
fun List<GroupTransaction>.memberNetMinor(memberId: String?): Long =
    sumOf { it.netForMember(memberId) }

/**
 * Pure helper: the raw two-party net for a single transaction, from "me"'s
 * POV (positive = they owe me, negative = I owe them). Scans both shapes
 * (me-paid-them and them-paid-me) and sums.
 *
 * [settledMap] (keyed by `Pair(transactionId, otherProfileId)`) holds amounts
 * already confirmed between me and this specific person; they reduce the
 * magnitude of the net, never below zero. Defaults are no-ops (empty map).
 */
fun GroupTransaction.netBetween(
    meId: String?,
    otherId: String,
    otherProfileId: String? = null,
    settledMap: Map<Pair<String, String>, Long> = emptyMap(),
): Long {
    if (meId == null) return 0L
    var net = 0L
    if (payerMemberId == meId) {
        net += participants.firstOrNull { it.memberId == otherId }?.shareMinor?.toLong() ?: 0L
    }
    if (payerMemberId == otherId) {
        net -= participants.firstOrNull { it.memberId == meId }?.shareMinor?.toLong() ?: 0L
    }
    // No debt either way, so settlements are not consulted.
    if (net == 0L) return 0L
    // Settlements only apply when otherProfileId is given, and are looked up by this transaction's
    // id.
    val confirmed = otherProfileId
        ?.let { settledMap[Pair(id, it)] }
        ?: 0L
    // Settled amounts shrink the magnitude and the sign follows net: net -500 with 200 confirmed
    // gives -300; with 800 confirmed gives 0, never +300.
    val remaining = (abs(net) - confirmed).coerceAtLeast(0L)
    return if (net >= 0) remaining else -remaining
}

/**
 * Pure helper: true iff this transaction involves [meId] and [otherId] on
 * opposing sides (one paid, the other participated), independent of net
 * direction.
 */
fun GroupTransaction.involvesPair(meId: String?, otherId: String): Boolean {
    if (meId == null) return false
    val youPaid = payerMemberId == meId &&
        participants.any { it.memberId == otherId }
    val theyPaid = payerMemberId == otherId &&
        participants.any { it.memberId == meId }
    return youPaid || theyPaid
}

/**
 * [settledMap]: see [netBetween]'s docs — passes through unchanged.
 */
fun List<GroupTransaction>.netBetween(
    meId: String?,
    otherId: String,
    otherProfileId: String? = null,
    settledMap: Map<Pair<String, String>, Long> = emptyMap(),
): Long = sumOf { it.netBetween(meId, otherId, otherProfileId, settledMap) }

/** Integer-division equal split; first `total % n` participants get the extra minor. */
fun equalShares(
    total: Long,
    memberIdsInOrder: List<String>,
): List<GroupTransactionParticipant> {
    val n = memberIdsInOrder.size
    // An empty member list would divide by zero, and negative totals yield no shares.
    if (n == 0 || total < 0) return emptyList()
    val base = total / n
    // rem equals total mod n, e.g. total 1001 over 3 members: base 333, rem 2, shares 334, 334,
    // 333, summing back to the total.
    val rem = (total - n * base).toInt()
    return memberIdsInOrder.mapIndexed { i, mid ->
        GroupTransactionParticipant(mid, (base + if (i < rem) 1L else 0L).toInt())
    }
}
