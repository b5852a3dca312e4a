package com.velvoza.app.data

import kotlin.math.min

/**
 * Greedy deterministic allocation:
 * - Archived lines first, then non-archived lines.
 * - Within each, by createdAt ASC, then groupId ASC (deterministic tie-break).
 * - Clamp to caps; remainder stays unallocated.
 */
fun proposeAllocation(amountMinor: Long, lines: List<AllocLine>): Map<String, Long> {
    // Descending on archived puts true before false.
    val ordered = lines.sortedWith(
        compareByDescending<AllocLine> { it.archived }
            .thenBy { it.createdAt }
            .thenBy { it.groupId },
    )
    var rem = amountMinor.coerceAtLeast(0L)
    val out = LinkedHashMap<String, Long>()
    for (line in ordered) {
        // Negative caps count as zero; e.g. amount 100, caps 60 and 70 gives 60 then 40.
        val take = min(rem, line.capMinor.coerceAtLeast(0L))
        out[line.groupId] = take
        rem -= take
    }
    return out
}
