/*
 * Small helpers here move a settlement edge between selected, dialog and pending holders, and one
 * composable draws a single transfer row. Each helper writes through setSelectedEdge,
 * setDialogEdge, setPendingEdge or setPendingPair into a MutableState, so any composable reading
 * that holder recomposes. A typical path is that a tap selects an edge or opens its dialog.
 * Confirming then closes the dialog and either marks the edge pending or registers it with the
 * group repository, and the clear helpers put each holder back to null.
 */
package com.velvoza.app.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.PendingRole
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.sync.SyncOrchestrator
import com.velvoza.app.domain.settleEdge
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.money
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stores the tapped edge as the selected one, replacing any earlier selection.
 */
fun selectEdgeOnFirstTap(edge: SettlementEdge, state: MutableState<SettlementEdge?>) {
                                    setSelectedEdge(state, edge)
                                }

/**
 * Opening the dialog is just storing the edge; clearDialogEdge below closes it by writing null.
 */
fun dialogEdgeOnTap(edge: SettlementEdge, state: MutableState<SettlementEdge?>) {
                                    setDialogEdge(state, edge)
                                }

/**
 * Writes the edge into the same selected holder as the first-tap helper does.
 */
fun selectEdgeOnSecondTap(edge: SettlementEdge, state: MutableState<SettlementEdge?>) {
                                    setSelectedEdge(state, edge)
                                }

/**
 * Drops any pending from/to pair by writing null.
 */
fun clearPendingPair(state: MutableState<Pair<String, String>?>) { setPendingPair(state, null) }

fun clearDialogEdge(state: MutableState<SettlementEdge?>) { setDialogEdge(state, null) }
/**
 * Closes the dialog first, then moves that same edge into the pending holder, so it leaves the
 * dialog and becomes pending in one call.
 */
fun confirmEdgeDialog(edge: SettlementEdge, dialogState: MutableState<SettlementEdge?>, pendingState: MutableState<SettlementEdge?>) {
                                    setDialogEdge(dialogState, null)
                                    setPendingEdge(pendingState, edge)
                                }

/**
 * The pair is recorded only when fromId is non-null; with a null fromId the dialog still closes
 * and the pending pair keeps its previous value.
 */
fun confirmPairDialog(fromId: String?, toId: String, dialogState: MutableState<SettlementEdge?>, pairState: MutableState<Pair<String, String>?>) {
                                    setDialogEdge(dialogState, null)
                                    if (fromId != null) setPendingPair(pairState, fromId to toId)
                                }

/**
 * Runs the confirm callback, then registers the settlement when online or shows a
 * connection notice when offline; the dialog is closed either way.
 */
fun confirmAndSubmitSettlement(onConfirm: (String) -> Unit, groupId: String, context: Context, scope: CoroutineScope, currency: String, edge: SettlementEdge, state: MutableState<SettlementEdge?>) {
                // onConfirm runs with the group id before the connectivity check, so it fires even
                // when offline.
                onConfirm(groupId)
                // Connectivity is read once at confirm time; nothing retries if the device comes
                // back online later.
                val online = SyncOrchestrator.isOnline.value
                if (!online) {
                    Toast.makeText(context, context.getString(R.string.requires_connection), Toast.LENGTH_SHORT).show()
                } else {
                    // Registration runs inside the caller's scope, so it continues after this
                    // function returns but is cancelled with that scope.
                    scope.launch { SupabaseGroupRepository.registerSettlement(edge.role, settleEdge(groupId, edge, context.getString(R.string.expense_payment_default_note)), currency, System.currentTimeMillis()) }
                }
                // Reached on both branches, so the dialog closes whether or not anything was sent.
                setDialogEdge(state, null)
            }

fun clearSelectedEdge(state: MutableState<SettlementEdge?>) { setSelectedEdge(state, null) }
/**
 * Clears the selection and marks the edge pending in one step, so the edge ends up in only one of
 * the two holders.
 */
fun selectEdgeAndPending(edge: SettlementEdge, selectedState: MutableState<SettlementEdge?>, pendingState: MutableState<SettlementEdge?>) {
                                                setSelectedEdge(selectedState, null)
                                                setPendingEdge(pendingState, edge)
                                            }

fun clearPendingEdge(state: MutableState<SettlementEdge?>) { setPendingEdge(state, null) }

/**
 * The pending edge is cleared only after registerSettlement returns; if that call throws, the edge
 * stays pending.
 */
fun submitSettlement(state: MutableState<SettlementEdge?>, role: PendingRole, allocations: List<*>, text: String?, amount: Long) {
                SupabaseGroupRepository.registerSettlement(role, allocations, text, amount)
                setPendingEdge(state, null)
            }

/**
 * One settlement transfer: the caption with its amount, an action pill beside it,
 * and the counterpart's name chip underneath.
 */
@Composable
private fun SettlementEdgeRow(
    caption: String, name: String, amountMinor: Long,
    currencyCode: String, amountColor: Color, actionLabel: String,
    onAction: () -> Unit, onWhy: () -> Unit,
) {
    // Theme colours are read once here and reused for the pill's fill, border and label.
    val colors = SplittoTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 10.dp)
            ,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the caption whatever width the pill leaves, so a long caption is
            // cut to one line with an ellipsis while the pill keeps its size.
            Text(
                modifier = Modifier.weight(1f),
                text = "$caption ${money(amountMinor, currencyCode)}",
                color = amountColor,
                style = SplittoType.cardName.copy(fontSize = 15.sp, fontWeight = FontWeight.Bold),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
            // Clipping comes before background so the fill follows the rounded shape, and
            // clickable comes before padding so the padded area is also part of the touch target.
            Box(
                Modifier
                    .clip(RoundedCornerShape(20.dp))
                    .background(colors.amber.copy(0.18f))
                    .border(1.dp, colors.amber.copy(0.35f), RoundedCornerShape(20.dp))
                    .clickable(onClick = onAction)
                    .padding(horizontal = 20.dp, vertical = 7.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The label uses full amber over the same colour at 18% alpha, with a 35% border.
                Text(actionLabel, color = colors.amber,
                    style = SplittoType.detailButton.copy(fontSize = 14.sp, fontWeight = FontWeight.Bold))
            }
        }
        Spacer(Modifier.height(6.dp))
        // Sits under the caption row, left-aligned by the column's Start alignment after a 6 dp
        // gap.
        GreyNameChip(name)
    }
}
