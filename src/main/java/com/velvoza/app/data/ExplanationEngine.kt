/*
 * Turns a group's transactions into a netted debt graph and explains a settlement edge by
 * splitting its amount into direct debt, debt chains and swaps. rawPairwiseDebts nets every pair,
 * cancelCycles strips cycles from that mutable map, and decomposeOnGraph consumes the residual
 * graph as it attributes each part. explainEdgesForPayer shares one graph across several edges, so
 * earlier edges reduce what later ones can use. Neighbour lists are sorted throughout, so
 * identical input yields identical explanations.
 */
package com.velvoza.app.data

/**
 * Nets all expenses and non-rejected settlements into one debt per member pair, keyed debtor to creditor.
 */
fun List<GroupTransaction>.rawPairwiseDebts(): Map<Pair<String, String>, Long> {
    // Gross debts per ordered pair before netting; a pair may hold entries in both directions
    // here.
    val debts = HashMap<Pair<String, String>, Long>()
    fun addDebt(debtor: String, creditor: String, amount: Long) {
        // Self-debts and non-positive amounts are dropped, so a payer's own share never becomes a
        // debt.
        if (debtor == creditor || amount <= 0L) return
        debts[debtor to creditor] = (debts[debtor to creditor] ?: 0L) + amount
    }
    for (transaction in this) {
        // A settlement means the payer paid the receiver, so it is recorded as the receiver owing
        // the payer and offsets the payer's debt at netting: A owes B 500, A settles 300, B->A
        // gets 300, and the net is A->B 200.
        if (transaction.kind == "settlement") {
            if (transaction.settlementStatus == "rejected") continue
            val payer = transaction.payerMemberId ?: continue
            val receiver = transaction.participants.firstOrNull()?.memberId ?: continue
            addDebt(receiver, payer, transaction.totalAmountMinor)
        } else {
            val payer = transaction.payerMemberId ?: continue
            // Each participant owes the payer their share of the expense.
            transaction.participants.forEach { addDebt(it.memberId, payer, it.shareMinor.toLong()) }
        }
    }
    // Both directions collapse to one sorted key so each pair is netted once, in a fixed order.
    val reciprocalPairs = debts.keys
        .map { (debtor, creditor) -> if (debtor <= creditor) debtor to creditor else creditor to debtor }
        .distinct()
        .sortedWith(compareBy({ it.first }, { it.second }))
    val netDebts = linkedMapOf<Pair<String, String>, Long>()
    reciprocalPairs.forEach { (firstMember, secondMember) ->
        val forward = debts[firstMember to secondMember] ?: 0L
        val reverse = debts[secondMember to firstMember] ?: 0L
        // With forward 700 and reverse 200 the first member owes the second 500; a zero net leaves
        // no entry.
        val net = forward - reverse
        when {
            net > 0L -> netDebts[firstMember to secondMember] = net
            net < 0L -> netDebts[secondMember to firstMember] = -net
        }
    }
    return netDebts
}

fun explainEdge(transactions: List<GroupTransaction>, memberIds: List<String>, edge: SettlementEdge): EdgeExplanation {
    val g = transactions.rawPairwiseDebts().toMutableMap()
    // Cycles are cancelled first so chains and swaps run on an acyclic graph.
    cancelCycles(g, universeOf(g, memberIds))
    return decomposeOnGraph(g, edge)
}

/** Explains several edges of one payer against one shared residual graph, largest edge first. */
fun explainEdgesForPayer(
    transactions: List<GroupTransaction>,
    memberIds: List<String>,
    payerEdges: List<SettlementEdge>,
): Map<SettlementEdge, EdgeExplanation> {
    val g = transactions.rawPairwiseDebts().toMutableMap()
    cancelCycles(g, universeOf(g, memberIds))
    // Every edge draws on the same graph g, so the largest edge is decomposed first and gets first
    // claim on direct and chain debt; associateWith keeps this order.
    return payerEdges
        .sortedWith(compareByDescending<SettlementEdge> { it.amountMinor }.thenBy { it.toMemberId })
        .associateWith { edge -> decomposeOnGraph(g, edge) }
}

private fun decomposeOnGraph(g: MutableMap<Pair<String, String>, Long>, edge: SettlementEdge): EdgeExplanation {
    val payer = edge.fromMemberId
    val payee = edge.toMemberId
    // Taken before any subtraction: the total the residual graph says others owe the payer.
    val payerGross = g.filterKeys { it.second == payer }.values.sum()
    var remaining = edge.amountMinor
    val components = mutableListOf<ExplanationComponent>()
    // Entries at zero or below are removed, so outNeighbors and reverseDist only ever see positive
    // edges.
    fun subtract(a: String, b: String, amount: Long) {
        val after = (g[a to b] ?: 0L) - amount
        if (after > 0L) g[a to b] = after else g.remove(a to b)
    }

    // (1) Direct debt from the payer to the payee.
    val direct = minOf(remaining, g[payer to payee] ?: 0L)
    if (direct > 0L) {
        components += ExplanationComponent.Direct(direct)
        subtract(payer, payee, direct)
        remaining -= direct
    }

    // (2) Chains: shortest payer->payee paths, each taken up to its bottleneck.
    while (remaining > 0L) {
        val path = shortestPath(g, payer, payee) ?: break
        // The fold starts at remaining, so a chain never exceeds what is left: with path A->C->B
        // weighted 400 and 250 and 300 remaining, the chain takes 250.
        val bottleneck = (0 until path.size - 1).fold(remaining) { acc, i -> minOf(acc, g[path[i] to path[i + 1]] ?: 0L) }
        // Stops the loop if a path has no usable capacity, which would otherwise repeat forever.
        if (bottleneck <= 0L) break
        components += ExplanationComponent.Chain(path, bottleneck)
        for (i in 0 until path.size - 1) subtract(path[i], path[i + 1], bottleneck)
        remaining -= bottleneck
    }

    // (3) Swaps: the rest goes to the payer's remaining creditors, largest first, ties by member id.
    if (remaining > 0L) {
        // The payer's other outgoing debts absorb the rest; the payee edge is already used up if
        // remaining is still positive after step 1.
        for ((creditor, owed) in g.filterKeys { it.first == payer }.filterValues { it > 0L }
            .map { it.key.second to it.value }
            .sortedWith(compareByDescending<Pair<String, Long>> { it.second }.thenBy { it.first })) {
            if (remaining <= 0L) break
            val swap = minOf(remaining, owed)
            if (swap > 0L) {
                components += ExplanationComponent.Swap(creditor, swap)
                subtract(payer, creditor, swap)
                remaining -= swap
            }
        }
        // Anything still left is attributed to the payee.
        if (remaining > 0L) components += ExplanationComponent.Swap(payee, remaining)
    }
    return EdgeExplanation(edge, components, payerGross)
}

/** Totals one edge's components per creditor: the payee first, then by amount descending, then by member id. */
fun EdgeExplanation.aggregateByCreditor(): List<CreditorGroup> {
    // Per-creditor accumulator; isDirect marks the payee group, and swap totals only Swap parts.
    class Acc {
        var amount = 0L
        var isDirect = false
        var swap = 0L
        val chains = mutableListOf<List<String>>()
    }
    val payee = edge.toMemberId
    val acc = linkedMapOf<String, Acc>()
    fun to(creditor: String) = acc.getOrPut(creditor) { Acc() }
    for (component in components) {
        when (component) {
            is ExplanationComponent.Direct -> to(payee).apply {
                amount += component.amountMinor
                isDirect = true
            }
            is ExplanationComponent.Chain -> to(component.path[1]).apply {
                amount += component.amountMinor
                chains += component.path
            }
            is ExplanationComponent.Swap -> to(component.creditorMemberId).apply {
                amount += component.amountMinor
                swap += component.amountMinor
            }
        }
    }
    return acc.map { (creditor, a) -> CreditorGroup(creditor, a.amount, a.isDirect, a.chains.toList(), a.swap) }
        .sortedWith(compareByDescending<CreditorGroup> { it.creditorMemberId == payee }.thenByDescending { it.amountMinor }.thenBy { it.creditorMemberId })
}

// --- Internal graph machinery (deterministic: neighbours enumerated in sorted member order) ---

private fun universeOf(g: Map<Pair<String, String>, Long>, memberIds: List<String>): List<String> =
    (g.keys.flatMap { listOf(it.first, it.second) } + memberIds).distinct().sorted()

/**
 * Sorted so DFS and path tie-breaks do not depend on hash order.
 */
private fun outNeighbors(g: Map<Pair<String, String>, Long>, u: String): List<String> =
    g.keys.filter { it.first == u && (g[it] ?: 0L) > 0L }.map { it.second }.sorted()

/** Repeatedly removes a cycle by its bottleneck until the graph is acyclic. */
private fun cancelCycles(g: MutableMap<Pair<String, String>, Long>, universe: List<String>) {
    while (true) {
        val cycle = findCycle(g, universe) ?: return
        val edges = (0 until cycle.size - 1).map { cycle[it] to cycle[it + 1] } + (cycle.last() to cycle.first())
        // Seeded with the first edge's weight, so the result is the smallest weight on the cycle.
        val bottleneck = edges.fold(g[edges[0]] ?: 0L) { acc, e -> minOf(acc, g[e] ?: 0L) }
        // A zero bottleneck would never shrink the graph, so the loop ends instead.
        if (bottleneck <= 0L) return
        edges.forEach { (a, b) ->
            val after = (g[a to b] ?: 0L) - bottleneck
            if (after > 0L) g[a to b] = after else g.remove(a to b)
        }
    }
}

/** Finds one cycle (as a node list) via deterministic DFS, or null if the graph is acyclic. */
private fun findCycle(g: Map<Pair<String, String>, Long>, universe: List<String>): List<String>? {
    val color = HashMap<String, Int>() // 0 unvisited, 1 in-stack, 2 done
    val back = HashMap<String, String>()
    var cycleStart: String? = null
    var cycleEnd: String? = null

    fun dfs(u: String): Boolean {
        color[u] = 1
        for (v in outNeighbors(g, u)) {
            when (color[v]) {
                // Reaching an in-stack node closes a cycle running from v down the DFS stack to u.
                1 -> { cycleStart = v; cycleEnd = u; return true }
                0, null -> { back[v] = u; if (dfs(v)) return true }
                else -> Unit
            }
        }
        color[u] = 2
        return false
    }

    for (node in universe) {
        // Colours persist across roots, so each node is explored at most once per search.
        if ((color[node] ?: 0) == 0 && dfs(node)) break
    }
    val s = cycleStart ?: return null
    val e = cycleEnd!!
    // Follows back pointers from the cycle end to its start; after reversing, the list runs start
    // to end, and cancelCycles adds the closing edge end->start.
    val cycle = arrayListOf(e)
    var x = e
    while (x != s) {
        x = back[x]!!
        cycle.add(x)
    }
    cycle.reverse()
    return cycle
}

/** Shortest path from -> to over positive edges; ties go to the smallest member id. */
private fun shortestPath(g: Map<Pair<String, String>, Long>, from: String, to: String): List<String>? {
    if (from == to) return null
    // BFS over reversed edges gives each node's hop count to the target.
    val dist = reverseDist(g, to)
    if (!dist.containsKey(from)) return null
    val path = mutableListOf(from)
    var u = from
    while (u != to) {
        val d = dist[u]!!
        // Each step moves to the smallest-id neighbour exactly one hop closer, which fixes the
        // tie-break between equal-length paths.
        u = outNeighbors(g, u).filter { dist[it] == d - 1 }.minOrNull() ?: return null
        path += u
    }
    return path
}

private fun reverseDist(g: Map<Pair<String, String>, Long>, target: String): Map<String, Int> {
    val dist = HashMap<String, Int>()
    dist[target] = 0
    val queue = ArrayDeque<String>()
    queue.add(target)
    while (queue.isNotEmpty()) {
        val u = queue.removeFirst()
        // Predecessors are sorted so the BFS visit order is fixed.
        val preds = g.keys.filter { it.second == u && (g[it] ?: 0L) > 0L }.map { it.first }.sorted()
        for (p in preds) if (!dist.containsKey(p)) {
            dist[p] = (dist[u] ?: 0) + 1
            queue.add(p)
        }
    }
    return dist
}
