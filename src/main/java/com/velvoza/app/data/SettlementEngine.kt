package com.velvoza.app.data

// ── Debt simplification ──────────────────────────────────────────────────────

/**
 * Computes each member's signed net balance from [transactions].
 *
 * A positive value means the member is owed money; negative means they owe
 * money. Every id in [memberIds] gets an entry. Rejected settlements are
 * ignored; all other settlements shift the net.
 */
internal fun settlementNetByMember(
    transactions: List<GroupTransaction>,
    memberIds: List<String>,
): Map<String, Long> {
    // Only rejected settlements are dropped; settlements in any other status still count toward
    // each net.
    val effectiveTransactions = transactions.filterNot { it.kind == "settlement" && it.settlementStatus == "rejected" }
    return buildMap {
        memberIds.forEach { memberId ->
            put(memberId, effectiveTransactions.memberNetMinor(memberId))
        }
    }
}

/**
 * Greedily matches the largest debtors with the largest creditors (ties broken
 * by id) and returns the resulting payments from debtor to creditor.
 */
internal fun simplifyGroupDebts(netByMember: Map<String, Long>): List<SettlementEdge> {
    class Bal(val id: String, var amount: Long)

    val creditors = netByMember.filter { it.value > 0L }
        .map { Bal(it.key, it.value) }
        .sortedWith(compareByDescending<Bal> { it.amount }.thenBy { it.id })
        .toMutableList()
    // Debts are negated so both lists hold positive amounts, and members with a zero net get no
    // edge.
    val debtors = netByMember.filter { it.value < 0L }
        .map { Bal(it.key, -it.value) }
        .sortedWith(compareByDescending<Bal> { it.amount }.thenBy { it.id })
        .toMutableList()

    val edges = mutableListOf<SettlementEdge>()
    var creditorIndex = 0
    var debtorIndex = 0
    // Example: A +70, B +30, C −100 gives C→A 70 and C→B 30. If the nets don't sum to zero,
    // whatever is left on the longer side gets no edge.
    while (creditorIndex < creditors.size && debtorIndex < debtors.size) {
        val creditor = creditors[creditorIndex]
        val debtor = debtors[debtorIndex]
        val pay = minOf(creditor.amount, debtor.amount)
        if (pay > 0L) {
            edges.add(SettlementEdge(debtor.id, creditor.id, pay))
            creditor.amount -= pay
            debtor.amount -= pay
        }
        // Each pass empties at least one side, so the loop makes at most creditors + debtors − 1
        // edges.
        if (creditor.amount == 0L) creditorIndex++
        if (debtor.amount == 0L) debtorIndex++
    }
    return edges
}

/** The edges in which [memberId] pays or is paid. */
internal fun List<SettlementEdge>.involving(memberId: String): List<SettlementEdge> =
    filter { it.fromMemberId == memberId || it.toMemberId == memberId }

/**
 * Net between two members over these edges: positive when [otherId] owes
 * [meId], negative when [meId] owes [otherId].
 */
internal fun List<SettlementEdge>.signedNetBetween(meId: String, otherId: String): Long =
    sumOf { edge ->
        when {
            // Edges in both directions are summed, so opposite payments cancel.
            edge.fromMemberId == otherId && edge.toMemberId == meId -> edge.amountMinor
            edge.fromMemberId == meId && edge.toMemberId == otherId -> -edge.amountMinor
            else -> 0L
        }
    }
