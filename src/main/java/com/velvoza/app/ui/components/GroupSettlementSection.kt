package com.velvoza.app.ui.components

import androidx.compose.animation.AnimatedVisibility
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
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.velvoza.app.R
import com.velvoza.app.data.settlementNetByMember
import com.velvoza.app.data.simplifyGroupDebts
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType

// ============================================================
// Group settlement section — collapsible, split by direction
// ============================================================
// Collapsed by default; the header toggles the list of the viewer's
// simplified settlements. Tapping a row opens the manage sheet or the
// explanation sheet; payments and invites open their own sheets.

private const val SHOW_WHY = false

private val SplittoShapesCard = androidx.compose.foundation.shape.RoundedCornerShape(20.dp)

/**
 * The expanded state is owned by the caller: the header only calls onExpandedChange with the
 * flipped value.
 */
@Composable
fun GroupSettlementSection(
    groupId: String,
    transactions: List<com.velvoza.app.data.GroupTransaction>,
    members: List<com.velvoza.app.data.GroupMember>,
    myMemberId: String?,
    memberName: (String) -> String,
    memberSeed: (String) -> String,
    modifier: Modifier = Modifier,
    expanded: Boolean = false,
    onExpandedChange: (Boolean) -> Unit = {},
    remindedMemberIds: Set<String> = emptySet(),
    onReminded: (String) -> Unit = {},
) {
    val colors = SplittoTheme.colors
    val context = androidx.compose.ui.platform.LocalContext.current
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Group currency, falling back to the app-wide currency.
    val groupState by remember(groupId) {
        // Keyed on groupId so a new flow is created only when the group changes. Until it emits,
        // the state is null and the app-wide currency applies.
        com.velvoza.app.data.remote.SupabaseGroupRepository.observeGroupRoom(groupId)
    }.collectAsState(initial = null)
    val groupCurrency = groupState?.currency ?: com.velvoza.app.ui.util.CurrencyController.current

    // Lista de amigos, usada pra resolver o friendId do peer na ManageSettlementSheet.
    val friends by com.velvoza.app.data.remote.SupabaseFriendRepository
        .friends.collectAsState()

    val memberIds = members.map { it.id }
    // Netting and simplification rerun only when transactions or members change; memberIds is
    // rebuilt every pass but read only inside this block.
    val simplified = remember(transactions, members) {
        val net = settlementNetByMember(transactions, memberIds)
        simplifyGroupDebts(net)
    }

    // Simplified settlements involving the viewer: what they pay and what
    // they receive, largest amount first, then by peer name.
    val outgoing = simplified
        .filter { it.fromMemberId == myMemberId }
        .sortedWith(
            compareByDescending<com.velvoza.app.data.SettlementEdge> { it.amountMinor }
                .thenBy { memberName(it.toMemberId) },
        )
    // Edges where the viewer is neither payer nor receiver end up in neither list, so they are
    // never shown as rows.
    val incoming = simplified
        .filter { it.toMemberId == myMemberId }
        .sortedWith(
            compareByDescending<com.velvoza.app.data.SettlementEdge> { it.amountMinor }
                .thenBy { memberName(it.fromMemberId) },
        )

    // State pra sheet de explicação (tap na row)
    var explanationEdge by remember { mutableStateOf<com.velvoza.app.data.SettlementEdge?>(null) }
    // State pra registrar pagamento direto da row.
    var payingEdge by remember { mutableStateOf<com.velvoza.app.data.SettlementEdge?>(null) }
    // State da ManageSettlementSheet.
    var manageEdge by remember { mutableStateOf<com.velvoza.app.data.SettlementEdge?>(null) }
    // Convite inline: Pair(nome do peer, id do peer). Quando preenchido, mostra InviteSheet.
    var pendingInvite by remember { mutableStateOf<Pair<String, String>?>(null) }

    // The chevron turns 0° → 180° so the down arrow points up while the section is open.
    val disclosureAngle by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "settleChevron",
    )

    val cardShape = SplittoShapesCard
    // The shadow goes on before clip so it isn't cut off. clip goes on before background so the
    // fill gets rounded corners. The border uses the same shape so its outline lines up with both.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .shadow(elevation = 4.dp, shape = cardShape, clip = false)
            .clip(cardShape)
            .background(colors.cardElevated)
            .border(
                width = 1.dp,
                color = colors.lineSheet,
                shape = cardShape,
            ),
    ) {
        // ------- Header (collapsible) -------
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onExpandedChange(!expanded) }
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the texts all the spare width, which pushes the chevron to the
            // trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = stringResource(R.string.settle_system_accounts),
                    style = SplittoType.cardName.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.SemiBold,
                    ),
                    color = colors.txt,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = stringResource(R.string.settle_system_subtitle),
                    style = SplittoType.meta.copy(fontSize = 12.5.sp),
                    color = colors.txt2,
                )
            }
            Spacer(Modifier.width(6.dp))
            // The content description names the action a tap will do: collapse when open, expand
            // when closed.
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = stringResource(
                    if (expanded) R.string.common_collapse_cd else R.string.common_expand_cd,
                ),
                modifier = Modifier.rotate(disclosureAngle),
                tint = colors.txt2,
            )
        }

        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                if (outgoing.isNotEmpty()) {
                    com.velvoza.app.ui.components.SettlementSideLabel(
                        text = stringResource(R.string.settle_debtor_side_label),
                        count = outgoing.size,
                    )
                    // Dividers go between rows only, never before the first one.
                    outgoing.forEachIndexed { i, edge ->
                        if (i > 0) com.velvoza.app.ui.components.SettlementDivider()
                        val targetName = memberName(edge.toMemberId)
                        com.velvoza.app.ui.components.SettlementRow(
                            label = stringResource(R.string.settle_owe_to, targetName),
                            amountMinor = edge.amountMinor,
                            currency = groupCurrency,
                            kind = com.velvoza.app.ui.components.SettlementKind.OUTGOING,
                            leadingInitials =
                                com.velvoza.app.ui.components.SettlementRow.initialsFor(targetName),
                            targetMemberId = edge.toMemberId,
                            targetName = targetName,
                            onOpen = { manageEdge = edge },
                            onExplain = { explanationEdge = edge },
                            onOpenRowSheet = { manageEdge = edge },
                        )
                    }
                }
                // The gap is drawn only when both sides have rows.
                if (outgoing.isNotEmpty() && incoming.isNotEmpty()) {
                    Box(Modifier.height(10.dp))
                }
                if (incoming.isNotEmpty()) {
                    com.velvoza.app.ui.components.SettlementSideLabel(
                        text = stringResource(R.string.settle_creditor_side_label),
                        count = incoming.size,
                    )
                    incoming.forEachIndexed { i, edge ->
                        if (i > 0) com.velvoza.app.ui.components.SettlementDivider()
                        val sourceName = memberName(edge.fromMemberId)
                        com.velvoza.app.ui.components.SettlementRow(
                            label = stringResource(R.string.settle_owes_you, sourceName),
                            amountMinor = edge.amountMinor,
                            currency = groupCurrency,
                            kind = com.velvoza.app.ui.components.SettlementKind.INCOMING,
                            leadingInitials =
                                com.velvoza.app.ui.components.SettlementRow.initialsFor(sourceName),
                            targetMemberId = edge.fromMemberId,
                            targetName = sourceName,
                            onOpen = { manageEdge = edge },
                            onExplain = { explanationEdge = edge },
                            onOpenRowSheet = { manageEdge = edge },
                        )
                    }
                }
                // Empty state — rendered when the viewer has no settlements.
                if (outgoing.isEmpty() && incoming.isEmpty()) {
                    // This also shows when myMemberId is null or matches no edge.
                    Text(
                        text = stringResource(R.string.settle_all_good),
                        style = SplittoType.meta,
                        color = colors.txt2,
                        modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp),
                    )
                }
            }
        }

    }

    // InviteSheet overlay.
    pendingInvite?.let { (peerName, peerProfileId) ->
        com.velvoza.app.ui.components.InviteSheet(
            peerName = peerName,
            peerProfileId = peerProfileId,
            onDismiss = { pendingInvite = null },
        )
    }

    // Manage sheet for the tapped settlement.
    manageEdge?.let { edge ->
        // Resolve os IDs certos conforme direction — peer é o "outro" do edge
        // relativamente a `myMemberId`.
        val isIncoming = edge.toMemberId == myMemberId
        // The peer is the other end of the edge. Rows only come from edges that touch the viewer,
        // so if the viewer isn't the receiver, they are the payer.
        val peerMemberId = if (isIncoming) edge.fromMemberId else edge.toMemberId
        val peerName = memberName(peerMemberId)
        // A member id missing from members gives null here, and that peer then counts as virtual.
        val peerMember = members.firstOrNull { it.id == peerMemberId }
        // Peer é "virtual" quando não tem perfil vinculado.
        val peerIsVirtual = peerMember?.profileId == null
        // O friendId só é resolvido para peers virtuais.
        val peerFriendId = if (peerIsVirtual) {
            // Only virtual peers get a friend id lookup; linked peers keep null.
            myFriendIdFor(members, friends, peerMemberId)
        } else null
        val canEdit = true

        com.velvoza.app.ui.components.ManageSettlementSheet(
            isIncoming,
            !peerIsVirtual,
            canEdit,
            peerName,
            edge.amountMinor,
            groupCurrency,
            { manageEdge = null },
            {
                // The manage sheet closes before the payment sheet opens, so only one sheet is
                // showing at a time.
                manageEdge = null
                payingEdge = edge
            },
            {
                // The invite pair holds the peer's name and the resolved friend id, not the member
                // id.
                manageEdge = null
                pendingInvite = peerName to (peerFriendId ?: "")
            },
            {
                manageEdge = null
                // Reminders are reported by group member id, not by profile id.
                onReminded(peerMemberId)
            },
        )
    }

    // Explanation bottom-sheet.
    explanationEdge?.let { edge ->
        com.velvoza.app.ui.components.ExplanationPanelSheet(
            edge = edge,
            memberCurrency = groupCurrency,
            transactionLookup = transactions,
            memberNameLookup = memberIds,
            msimplifySettlements = simplified,
            myMemberId = myMemberId,
            memberNameLookupById = memberName,
            onClose = { explanationEdge = null },
            onRegisterPayment = if (myMemberId == edge.fromMemberId || myMemberId == edge.toMemberId) {
                {
                    // Payment is offered only when the viewer is one of the two parties; otherwise
                    // onRegisterPayment is null.
                    explanationEdge = null
                    payingEdge = edge
                }
            } else null,
        )
    }

    // Payment sheet for the selected settlement; the selection is dropped
    // while the group isn't loaded.
    val currentGroup = groupState
    // Clearing the selection while the group is still null means the sheet won't pop up later once
    // the group arrives; the user has to pick the row again.
    payingEdge?.let { edge ->
        if (currentGroup == null) {
            payingEdge = null
        } else {
            val debtor = edge.fromMemberId == myMemberId
            val counterpartyId = if (debtor) edge.toMemberId else edge.fromMemberId
            // The viewer's net for this edge is negative when they pay and positive when they
            // receive, e.g. owing 2500 minor units gives -2500 and being owed 2500 gives +2500.
            val latentNet = if (debtor) -edge.amountMinor else edge.amountMinor
            // A single line for this group carrying that net, so the payment sheet sees exactly
            // the amount of this settlement.
            val latentLine = com.velvoza.app.data.ContactGroupLine(
                currentGroup.id,
                currentGroup.name,
                currentGroup.category.coverName,
                currentGroup.category.name,
                currentGroup.currency,
                latentNet,
                null,
                myMemberId ?: "",
                counterpartyId,
                currentGroup.archived,
                currentGroup.createdAt ?: "",
            )
            com.velvoza.app.ui.components.RegistraPagamentoSheet(
                counterpartyName = memberName(counterpartyId),
                myNetMinor = latentNet,
                currency = currentGroup.currency,
                lines = listOf(latentLine),
                onClose = { payingEdge = null },
                onSubmit = { _, _, _, _ -> payingEdge = null },
            )
        }
    }
}
