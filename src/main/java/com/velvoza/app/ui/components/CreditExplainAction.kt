/*
 * Click handler that finds the first settlement edge running from this member to the current user
 * and stores it in shared state; with no match that state keeps its previous value.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.SettlementEdge

private class CreditExplainAction(
  private val edges: List<SettlementEdge>,
  private val member: GroupMember,
  private val myMemberId: String,
  private val creditExplainEdge: MutableState<SettlementEdge?>,
) : () -> Unit {
  override fun invoke() {
    edges.find { it.fromMemberId == member.id && it.toMemberId == myMemberId }
      ?.let { creditExplainEdge.value = it }
  }
}
