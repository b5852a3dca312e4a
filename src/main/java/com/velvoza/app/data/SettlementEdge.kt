package com.velvoza.app.data

// ─── Who-owes-whom (settle-up) graph ──────────────────────────────────────────
//
// Everything here is integer minor units.
//
// Sign convention:
//   * A member with a POSITIVE net is a CREDITOR: the group owes them
//     |net| minor units.
//   * A member with a NEGATIVE net is a DEBTOR: they owe |net| minor units.
//
// A single directed payment: `from` owes `to` `amountMinor`.
data class SettlementEdge(
    val fromMemberId: String,
    val toMemberId: String,
    val amountMinor: Long,
)
