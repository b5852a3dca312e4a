package com.velvoza.app.data

/**
 * A linked profile id counts as linked even when status is ADDED or INVITED.
 */
fun Friend.isLinked(): Boolean =
    status == FriendStatus.REGISTERED || linkedProfileId != null

fun Friend.getDisplayName(): String = resolveDisplayName(
    null,
    NameTarget(
        profileId = linkedProfileId,
        alias = alias,
        displayName = linkedDisplayName,
        username = linkedUsername,
        name = name,
        fallback = "Amico"
    )
)

fun Friend.getUnsettledBalanceMinor(): Int = transactions.filter { !it.settled }.sumOf { it.signedOpenMinor }

fun Friend.getCreditsMinor(): Long = transactions
    .filter { !it.settled && it.signedOpenMinor > 0 }
    .sumOf { it.signedOpenMinor.toLong() }

fun Friend.getDebitsMinor(): Long = transactions
    .filter { !it.settled && it.signedOpenMinor < 0 }
    .sumOf { -it.signedOpenMinor.toLong() }

fun List<Friend>.contactsTotals(): ContactsTotals {
    // Each friend's open balance is netted first: a friend owed 500 and owing 200 adds 300 to
    // credits and nothing to debits.
    val totalCredits = filter { it.getUnsettledBalanceMinor() > 0 }.sumOf { it.getUnsettledBalanceMinor().toLong() }
    val totalDebits = filter { it.getUnsettledBalanceMinor() < 0 }.sumOf { -it.getUnsettledBalanceMinor().toLong() }
    return ContactsTotals(
        netBalanceMinor = totalCredits - totalDebits,
        totalCreditsMinor = totalCredits,
        totalDebitsMinor = totalDebits,
        activeCount = size
    )
}
