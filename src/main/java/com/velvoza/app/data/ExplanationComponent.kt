package com.velvoza.app.data

/**
 * One part of an explained edge; being sealed, a when over its three kinds needs no else.
 */
sealed interface ExplanationComponent {
    /** Part paid directly to the payee. */
    data class Direct(val amountMinor: Long) : ExplanationComponent

    /** Part routed along a chain of members given by `path`. */
    data class Chain(val path: List<String>, val amountMinor: Long) : ExplanationComponent

    /** Part paid to a different creditor instead of the payee. */
    data class Swap(val creditorMemberId: String, val amountMinor: Long) : ExplanationComponent
}
