package com.velvoza.app.data

/** A settlement edge explained as the components that make it up. */
data class EdgeExplanation(
    val edge: SettlementEdge,
    val components: List<ExplanationComponent>,
    val rawIncomingToPayerMinor: Long,
)
