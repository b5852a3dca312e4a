/*
 * Unit tests that run the group, settlement and contact rules on small hand-built data and compare
 * the results with values worked out by hand. The helper builders make `GroupTransaction` rows in
 * group g1: `expense` rows are split from their shares, and `settlement` rows carry a single
 * receiver and a status. Each test passes those rows to one family of rules (netting and debt
 * simplification, edge explanation, allocation, contact summaries, friend totals) and checks exact
 * lists, maps and records, so a change in their ordering rules also fails.
 */
package com.velvoza.app.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The settlement, explanation, allocation and contact-summary rules on small hand-made groups. */
@RunWith(RobolectricTestRunner::class)
class DataRulesTest {
    /**
     * Runs before each test and gives `AppContextHolder` the Robolectric application context.
     */
    @Before fun context() = AppContextHolder.init(ApplicationProvider.getApplicationContext())

    /**
     * The total is the sum of the shares: expense("t1", "A", "A" to 300, "B" to 300, "C" to 300)
     * is 900 paid by A, with the expense's id also used as its title.
     */
    private fun expense(id: String, payer: String, vararg shares: Pair<String, Int>) = GroupTransaction(
        id, "g1", id, null, payer, shares.sumOf { it.second }.toLong(), "equal", null, "2024-05-01",
        participants = shares.map { GroupTransactionParticipant(it.first, it.second) },
    )

    /**
     * The receiver is the only participant and holds the whole amount, narrowed to Int.
     */
    private fun settlement(id: String, payer: String, receiver: String, amount: Long, status: String) = GroupTransaction(
        id, "g1", null, null, payer, amount, null, null, "2024-05-02",
        participants = listOf(GroupTransactionParticipant(receiver, amount.toInt())), kind = "settlement", settlementStatus = status,
    )

    private fun edge(from: String, to: String, amount: Long) = SettlementEdge(from, to, amount)

    @Test fun settlementNetsAndSimplifiedDebts() {
        val txs = listOf(
            expense("t1", "A", "A" to 300, "B" to 300, "C" to 300),
            settlement("s1", "B", "A", 100, "pending"),
            // A rejected settlement moves nothing.
            settlement("s2", "C", "A", 300, "rejected"),
        )
        // A paid 900 and owes 300, so +600, minus the 100 that B's pending settlement sends toward
        // A, gives +500. B owes 300 and has paid 100, so −200. C stays at −300 because its
        // settlement is rejected. D has no rows and gets 0, so every listed member appears.
        val net = settlementNetByMember(txs, listOf("A", "B", "C", "D"))
        assertEquals(mapOf("A" to 500L, "B" to -200L, "C" to -300L, "D" to 0L), net)
        val edges = simplifyGroupDebts(net)
        // The larger debt, C's 300, is listed before B's 200.
        assertEquals(listOf(edge("C", "A", 300), edge("B", "A", 200)), edges)
        // The sign is seen from the first member: C owes A 300, so (A, C) gives +300, while B owes
        // A, so (B, A) gives −200.
        assertEquals(300L, edges.signedNetBetween("A", "C"))
        assertEquals(-200L, edges.signedNetBetween("B", "A"))
        assertEquals(listOf(edge("B", "A", 200)), edges.involving("B"))
        // Equal amounts go by id; an unbalanced leftover gets no edge.
        assertEquals(listOf(edge("z", "x", 50), edge("z", "y", 50)), simplifyGroupDebts(mapOf("y" to 50L, "x" to 50L, "z" to -100L)))
        // Only 30 of a's +100 has a matching debtor; the other 70 produces no edge.
        assertEquals(listOf(edge("b", "a", 30)), simplifyGroupDebts(mapOf("a" to 100L, "b" to -30L)))
    }

    @Test fun explanationDirectChainAndSwap() {
        // B paid for A, C paid for B: A owes C through B.
        val chain = listOf(expense("t1", "B", "A" to 10), expense("t2", "C", "B" to 10))
        // Keys are (debtor, creditor) pairs, one for each payer/participant relation.
        assertEquals(mapOf(("A" to "B") to 10L, ("B" to "C") to 10L), chain.rawPairwiseDebts())
        val ex = explainEdge(chain, listOf("A", "B", "C"), edge("A", "C", 10))
        assertEquals(listOf(ExplanationComponent.Chain(listOf("A", "B", "C"), 10)), ex.components)
        // The chain is grouped under B, the first member A owes along it.
        assertEquals(listOf(CreditorGroup("B", 10, false, listOf(listOf("A", "B", "C")), 0)), ex.aggregateByCreditor())

        // Opposite debts net per pair, a settlement cancels its debt, and a cycle cancels out.
        val netted = listOf(expense("t1", "B", "A" to 50), expense("t2", "A", "B" to 20), settlement("s", "A", "B", 10, "confirmed"))
        // A owes B 50 and B owes A 20, which nets to 30; A's confirmed settlement of 10 to B
        // leaves 20.
        assertEquals(mapOf(("A" to "B") to 20L), netted.rawPairwiseDebts())
        // A→B→C→A, each 10, cancels in every direction, so no raw debt is left.
        val cycle = chain + expense("t3", "A", "C" to 10)
        // Nothing is left to explain the edge with, so it is all booked on the payee.
        assertEquals(listOf(ExplanationComponent.Swap("C", 5)), explainEdge(cycle, listOf("A", "B", "C"), edge("A", "C", 5)).components)

        // Direct debt first, then the payer's other creditors; the rest is booked on the payee.
        val swaps = listOf(expense("t1", "B", "A" to 10), expense("t2", "C", "A" to 4), expense("t3", "A", "D" to 7))
        // A owes B 10 and C 4, and D owes A 7. For A's edge of 20 to C, the direct 4 is taken
        // first, then B's 10 through A's other creditor, and the remaining 20 − 4 − 10 = 6 is
        // booked on C.
        val byPayee = explainEdgesForPayer(swaps, listOf("A", "B", "C", "D"), listOf(edge("A", "C", 20)))
        val only = byPayee.getValue(edge("A", "C", 20))
        assertEquals(
            listOf(ExplanationComponent.Direct(4), ExplanationComponent.Swap("B", 10), ExplanationComponent.Swap("C", 6)),
            only.components,
        )
        // C's two parts add up, 4 + 6 = 10, while B stays at 10.
        assertEquals(listOf("C" to 10L, "B" to 10L), only.aggregateByCreditor().map { it.creditorMemberId to it.amountMinor })
        // D's 7 owed to A is reported separately and does not reduce any part of the explanation.
        assertEquals(7L, only.rawIncomingToPayerMinor)
    }

    @Test fun allocationOrderCapsAndLeftover() {
        val lines = listOf(
            AllocLine("g1", 50, false, "2024-02"),
            AllocLine("g2", 30, true, "2024-03"),
            AllocLine("g4", 100, false, "2024-01"),
            AllocLine("g3", -5, false, "2024-01"),
        )
        // Archived first, then oldest, then by id; a negative cap takes nothing.
        val out = proposeAllocation(100, lines)
        // With 100, archived g2 takes its full cap of 30. g3 and g4 share the oldest month, so g3
        // comes first by id, and its cap of −5 gives 0. g4 then takes the remaining 70, and g1
        // gets 0. The map keeps this priority order.
        assertEquals(listOf("g2" to 30L, "g3" to 0L, "g4" to 70L, "g1" to 0L), out.toList())
        // With more than enough, each line takes only its positive cap: 50 + 30 + 100 = 180, and
        // the remaining 820 is not handed out.
        assertEquals(180L, proposeAllocation(1_000, lines).values.sum())
        assertEquals(listOf(0L, 0L, 0L, 0L), proposeAllocation(-10, lines).values.toList())
    }

    @Test fun contactSummariesAcrossGroupsAndFriends() {
        // A real display name is only set when a profile is linked, and only p1 has a real
        // username.
        fun member(id: String, name: String, profile: String? = null, friend: String? = null, me: Boolean = false, removed: String? = null) =
            GroupMember(id, "g1", friend, profile, name, null, me, removedAt = removed, realDisplayName = if (profile != null) name else null, realUsername = if (profile == "p1") "ana_p" else null)
        val members = listOf(
            member("m0", "Me", "me", me = true), member("m1", "Ana", "p1"), member("m2", "Bob", friend = "f2"),
            member("m3", "Carl"), member("m4", "Dan", "p4", removed = "2024-01-01"), member("m6", "Eve", "p6"),
        )
        // m0 paid 600 across six members, so each of the others owes 100; m1 also has a pending
        // settlement of 100 to m0.
        val txs = listOf(
            expense("t1", "m0", "m0" to 100, "m1" to 100, "m2" to 100, "m3" to 100, "m4" to 100, "m6" to 100),
            settlement("s1", "m1", "m0", 100, "pending"),
        )
        // f1 is linked to p1, so it merges with member m1 into one card under that profile. f5 is
        // a second, unlinked Ana. f6 is archived and linked to p6, which hides Eve. f7 shares no
        // group with the user.
        val friends = listOf(
            Friend("f1", "Ana", linkedProfileId = "p1", linkedUsername = "ana_p"),
            Friend("f2", "Bob"),
            Friend("f5", "Ana"),
            Friend("f6", "Eve", linkedProfileId = "p6", archived = true),
            Friend("f7", "Zed"),
        )
        val groups = listOf(Group("g1", "Casa", GroupCategory.HOME, "EUR", true), Group("g2", "Other", GroupCategory.OTHER, "EUR", true))
        val cards = buildContactSummaries("me", mapOf("g1" to "m0"), groups, mapOf("g1" to members), mapOf("g1" to txs), friends)
        // Removed Dan and the archived Eve are hidden; the name clash is told apart by username.
        assertEquals(
            listOf("Ana|friend:f5", "Ana (ana_p)|profile:p1", "Bob|friend:f2", "Carl|member:m3", "Zed|friend:f7"),
            cards.map { "${it.displayName}|${it.contactKey}" },
        )
        val ana = cards[1]
        assertTrue(ana.hasReceiverPending && !ana.isTemporary)
        // Ana's 100 debt and her pending 100 settlement net to 0, while `hasReceiverPending` still
        // reports the pending payment.
        assertEquals(listOf(0L), ana.groups.map { it.signedNetMinor })
        val carl = cards[3]
        assertTrue(carl.isTemporary)
        // Carl has no profile or friend, so he is temporary; he owes m0 100, which is positive
        // from the user's side.
        assertEquals(ContactGroupLine("g1", "Casa", "casa", "HOME", "EUR", 100, null, "m0", "m3", false, ""), carl.groups.single())
        assertEquals(emptyList<ContactGroupLine>(), cards[4].groups)
    }

    @Test fun friendNamesAndTotals() {
        fun tx(amount: Int, settled: Long = 0) = FriendTransaction("t", null, "", amount, false, 0, settledAmountMinor = settled)
        assertEquals("Bobby", Friend("f", "Bob", alias = "Bobby", linkedDisplayName = "Robert").displayName)
        assertEquals("Robert", Friend("f", "Bob", linkedProfileId = "p", linkedDisplayName = "Robert").displayName)
        // Real names count only for a linked friend.
        assertEquals("Bob", Friend("f", "Bob", linkedDisplayName = "Robert").displayName)
        val totals = listOf(
            Friend("a", "A", transactions = listOf(tx(500), tx(-200))),
            Friend("b", "B", transactions = listOf(tx(-100, settled = 40))),
            Friend("c", "C", transactions = listOf(tx(700, settled = 700))),
        ).contactsTotals()
        // The friend nets are A 500 − 200 = 300, B −(100 − 40) = −60 and C 700 − 700 = 0. The
        // expected record is 300 − 60 = 240, the positive side 300, the negative side 60, and 3
        // friends, with fully settled C still counted.
        assertEquals(ContactsTotals(240, 300, 60, 3), totals)
    }
}
