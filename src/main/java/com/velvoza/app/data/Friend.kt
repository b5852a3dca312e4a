/*
 * Models a contact and derives link state, a display name and open balances from its transactions,
 * counting only unsettled ones. Per-friend totals feed contactsTotals, which sums them across a
 * list.
 */
package com.velvoza.app.data

data class Friend(
    val id: String,
    val name: String,
    val alias: String? = null,
    val email: String? = null,
    val status: FriendStatus = FriendStatus.ADDED,
    val avatar: String? = null,
    val linkedProfileId: String? = null,
    val linkedDisplayName: String? = null,
    val linkedUsername: String? = null,
    val sourceMemberId: String? = null,
    val archived: Boolean = false,
    val transactions: List<FriendTransaction> = emptyList(),
)

/**
 * A friend counts as linked by REGISTERED status or by a linked profile id, even when the status
 * is different.
 */
val Friend.isLinked: Boolean
    get() = status == FriendStatus.REGISTERED || linkedProfileId != null

val Friend.displayName: String get() = resolveDisplayName(
    null,
    NameTarget(
        profileId = linkedProfileId,
        viewerAlias = alias,
        realDisplayName = linkedDisplayName,
        realUsername = linkedUsername,
        stickyName = name,
        fallback = "Amico"
    )
)

/**
 * Sums in Int, so positive means a net credit and negative a net debt.
 */
fun Friend.getUnsettledBalanceMinor(): Int = transactions.filter { !it.settled }.sumOf { it.signedOpenMinor }

fun Friend.getCreditsMinor(): Long = transactions
    .filter { !it.settled && it.signedOpenMinor > 0 }
    .sumOf { it.signedOpenMinor.toLong() }

fun Friend.getDebitsMinor(): Long = transactions
    .filter { !it.settled && it.signedOpenMinor < 0 }
    .sumOf { -it.signedOpenMinor.toLong() }

fun List<Friend>.contactsTotals(): ContactsTotals {
    // Each friend is netted first: open +30 and −10 adds 20 to credits, not 30 to credits and 10
    // to debits.
    val totalCredits = filter { it.getUnsettledBalanceMinor() > 0 }.sumOf { it.getUnsettledBalanceMinor().toLong() }
    val totalDebits = filter { it.getUnsettledBalanceMinor() < 0 }.sumOf { -it.getUnsettledBalanceMinor().toLong() }
    // activeCount is the list size, so friends with a zero balance also count.
    return ContactsTotals(
        netMinor = totalCredits - totalDebits,
        creditsMinor = totalCredits,
        debitsMinor = totalDebits,
        activeCount = size
    )
}
