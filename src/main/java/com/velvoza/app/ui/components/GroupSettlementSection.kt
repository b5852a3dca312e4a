/*
 * Derives the viewer's simplified settlements for one group from its transactions and members, and
 * shows them in a collapsible card split into what the viewer pays and what they receive.
 * GroupSettlementSection holds four nullable state values: the edge being managed, the edge being
 * explained, the edge being paid, and a pending invite. Each sheet is composed only while its
 * value is set, and the sheet callbacks hand off by clearing one value and setting another, for
 * example from managing to paying. ManageSettlementSheet switches between an action list and a
 * reminder confirmation. ExplanationPanelSheet, with its content, CreditorCard and swapSentence,
 * breaks one settlement into per-creditor pieces from explainEdgesForPayer and renders Italian
 * text for each piece.
 */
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
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontFamily
import com.velvoza.app.data.CreditorGroup
import com.velvoza.app.data.EdgeExplanation
import com.velvoza.app.data.ExplanationComponent
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.aggregateByCreditor
import com.velvoza.app.data.explainEdgesForPayer
import com.velvoza.app.data.rawPairwiseDebts
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.archiveAmber
import com.velvoza.app.ui.util.money
import kotlinx.coroutines.launch

// ============================================================
// Group settlement section — collapsible, split by direction
// ============================================================
// Collapsed by default; the header toggles the list of the viewer's
// simplified settlements. Tapping a row opens the manage sheet or the
// explanation sheet; payments and invites open their own sheets.

private const val SHOW_WHY = false

/**
 * Shared by the outer card's shadow, clip and border so all three follow the same 20 dp rounded
 * outline. It is held at top level so one instance serves every recomposition.
 */
private val SettlementCardShape = androidx.compose.foundation.shape.RoundedCornerShape(20.dp)

/**
 * Renders the card and owns the sheet flow: explanationEdge, payingEdge, manageEdge and
 * pendingInvite each open their sheet while non-null. Expansion is hoisted: the header only
 * reports the toggled value through onExpandedChange, so the caller must feed it back as expanded
 * for the card to open or close.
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
    // Captured during composition because the reminder coroutine launched from the manage sheet
    // needs a Context, and a composition local cannot be read inside that coroutine.
    val context = androidx.compose.ui.platform.LocalContext.current
    // The scope is tied to this composable's place in the composition, so a reminder launched in
    // it is cancelled if the section leaves composition.
    val scope = androidx.compose.runtime.rememberCoroutineScope()

    // Group currency, falling back to the app-wide currency.
    val groupState by remember(groupId) {
        // Keyed on groupId so the observation is created once per group rather than on each
        // recomposition. Until the first emission groupState is null, which selects the fallback
        // currency and also holds back the payment sheet.
        com.velvoza.app.data.remote.SupabaseGroupRepository.observeGroupRoom(groupId)
    }.collectAsState(initial = null)
    // A loaded group's own currency is used for every row and sheet; before it loads, amounts are
    // formatted in the app-wide currency.
    val groupCurrency = groupState?.currency ?: com.velvoza.app.ui.util.CurrencyController.current

    // Lista de amigos, usada pra resolver o friendId do peer na ManageSettlementSheet.
    val friends by com.velvoza.app.data.remote.SupabaseFriendRepository
        .friends.collectAsState()

    // Passed both to the netting step and to ExplanationPanelSheet, so the explanation works over
    // the same member set as the list.
    val memberIds = members.map { it.id }
    // Recomputed only when transactions or members change. It nets each member's balance, then
    // reduces those balances to the settlement edges shown below. The rows, the explanation sheet
    // and the raw-versus-optimised count all read this one list.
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
    // Mirror of outgoing, keyed on the payer's name. Example: two incoming edges of 3000 tie on
    // amount and are ordered by the payer's display name, and a 1000 edge follows them.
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

    // Drives the chevron's rotation: 0° points down when collapsed and 180° points up when
    // expanded, animated between the two on each toggle.
    val disclosureAngle by androidx.compose.animation.core.animateFloatAsState(
        targetValue = if (expanded) 180f else 0f,
        label = "settleChevron",
    )

    val cardShape = SettlementCardShape
    // Modifier order matters here. The shadow is drawn first with clip = false so it is not cut
    // off; the content is then clipped to the rounded shape before the background and border are
    // painted inside it.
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
            // Weight 1 lets the two titles take all remaining width and pushes the chevron to the
            // row's end.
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
            Icon(
                imageVector = Icons.Filled.KeyboardArrowDown,
                contentDescription = stringResource(
                    if (expanded) R.string.common_collapse_cd else R.string.common_expand_cd,
                ),
                modifier = Modifier.rotate(disclosureAngle),
                tint = colors.txt2,
            )
        }

        // The body is composed only while expanded; collapsing animates it out and then removes
        // it.
        AnimatedVisibility(visible = expanded) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(0.dp),
            ) {
                // Each side renders only when it has edges, so a viewer who only receives sees no
                // debtor label.
                if (outgoing.isNotEmpty()) {
                    com.velvoza.app.ui.components.SettlementSideLabel(
                        text = stringResource(R.string.settle_debtor_side_label),
                        count = outgoing.size,
                    )
                    // A divider is placed before every row except the first, so dividers appear
                    // only between rows.
                    outgoing.forEachIndexed { i, edge ->
                        if (i > 0) com.velvoza.app.ui.components.SettlementDivider()
                        val targetName = memberName(edge.toMemberId)
                        // Both onOpen and onOpenRowSheet open the manage sheet, and only onExplain
                        // opens the explanation sheet. On this side the row's target is the member
                        // the viewer pays.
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
                // Gap between the two sides, added only when both are shown.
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
                        // For incoming rows the target is the edge's payer, so the label and
                        // initials name the member who owes the viewer.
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
                    // Appears when neither side has edges, which includes a group whose simplified
                    // list is empty.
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
    pendingInvite?.let { (peerName, peerFriendId) ->
        com.velvoza.app.ui.components.InviteSheet(
            friendId = peerFriendId,
            contactName = peerName,
            onDismiss = { pendingInvite = null },
        )
    }

    // Manage sheet for the tapped settlement.
    manageEdge?.let { edge ->
        // Resolve os IDs certos conforme direction — peer é o "outro" do edge
        // relativamente a `myMemberId`.
        val isIncoming = edge.toMemberId == myMemberId
        // The peer is whichever end of the edge is not the viewer; for an outgoing edge it is the
        // recipient.
        val peerMemberId = if (isIncoming) edge.fromMemberId else edge.toMemberId
        val peerName = memberName(peerMemberId)
        // A member missing from the list gives null here, and null?.profileId is null, so such a
        // peer counts as virtual.
        val peerMember = members.firstOrNull { it.id == peerMemberId }
        // Peer é "virtual" quando não tem perfil vinculado.
        val peerIsVirtual = peerMember?.profileId == null
        // O friendId só é resolvido para peers virtuais.
        val peerFriendId = if (peerIsVirtual) {
            // Example: a virtual peer whose member record has friendId set resolves to that friend
            // if it is not archived. Otherwise it resolves to a non-archived friend whose
            // sourceMemberId is the peer's member id. With no match the id stays null.
            myFriendIdFor(members, friends, peerMemberId)
        } else null
        val hasBalance = true

        // The arguments are positional and map to iReceive, registered, hasBalance,
        // counterpartName, amountMinor and currencyCode, then to the callbacks onDismiss,
        // onRegister, onInvite and onRemindConfirmed. Reordering either list swaps meanings
        // between same-typed values without a compile error.
        com.velvoza.app.ui.components.ManageSettlementSheet(
            isIncoming,
            !peerIsVirtual,
            hasBalance,
            peerName,
            edge.amountMinor,
            groupCurrency,
            { manageEdge = null },
            {
                // Clearing manageEdge before setting payingEdge closes the manage sheet, so the
                // payment sheet replaces it rather than stacking on top of it.
                manageEdge = null
                payingEdge = edge
            },
            {
                // Hands off to the invite sheet, passing the peer's name and the friend id
                // resolved above.
                manageEdge = null
                pendingInvite = peerName to (peerFriendId ?: "")
            },
            {
                manageEdge = null
                // The reminder runs asynchronously in scope, and onReminded is reported right away
                // without waiting for sendGroupReminder to finish.
                scope.launch { sendGroupReminder(groupId, peerMemberId, edge, context) }
                onReminded(peerMemberId)
            },
        )
    }

    // Explanation bottom-sheet.
    explanationEdge?.let { edge ->
        com.velvoza.app.ui.components.ExplanationPanelSheet(
            edge = edge,
            currencyCode = groupCurrency,
            transactions = transactions,
            memberIds = memberIds,
            allEdges = simplified,
            myMemberId = myMemberId,
            memberName = memberName,
            onClose = { explanationEdge = null },
            onRegisterPayment = if (myMemberId == edge.fromMemberId || myMemberId == edge.toMemberId) {
                {
                    // Same hand-off as from the manage sheet: the explanation closes and the
                    // payment sheet opens for this edge. This callback is passed only when the
                    // viewer is one end of the edge, so a third party sees no payment button.
                    explanationEdge = null
                    payingEdge = edge
                }
            } else null,
        )
    }

    // Payment sheet for the selected settlement; the selection is dropped
    // while the group isn't loaded.
    val currentGroup = groupState
    // currentGroup is a local copy of the delegated groupState, which lets the null check below
    // smart-cast it for the property reads.
    payingEdge?.let { edge ->
        if (currentGroup == null) {
            // Writing state during composition clears the selection and schedules a recomposition
            // in which no payment sheet is composed.
            payingEdge = null
        } else {
            // The viewer is the debtor when they are the edge's payer; otherwise they are treated
            // as the receiver.
            val debtor = edge.fromMemberId == myMemberId
            val counterpartyId = if (debtor) edge.toMemberId else edge.fromMemberId
            // The net is signed from the viewer's side: paying gives a negative value and
            // receiving a positive one. Example: a 1500 edge from the viewer gives -1500, and the
            // same edge towards the viewer gives 1500.
            val latentNet = if (debtor) -edge.amountMinor else edge.amountMinor
            // Builds a single group line carrying that net, so the payment sheet, run with
            // singleGroup = true, allocates only to this group. The arguments are positional; the
            // eighth is the viewer's member id and the ninth the counterparty's.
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
            // totalMinor carries the same signed net as the group line. On register, the
            // repository is called with the sheet's role, allocations, note and date, and the
            // selection is then cleared.
            com.velvoza.app.ui.components.RegistraPagamentoSheet(
                contactName = memberName(counterpartyId),
                totalMinor = latentNet,
                currencyCode = currentGroup.currency,
                groups = listOf(latentLine),
                onDismiss = { payingEdge = null },
                onRegister = { role, allocations, note, dateMillis ->
                    com.velvoza.app.data.remote.SupabaseGroupRepository.registerSettlement(role, allocations, note, dateMillis)
                    payingEdge = null
                },
                singleGroup = true,
            )
        }
    }
}

// Finds the non-archived friend linked to the given group member, either through
// the member's friend id or through the friend's source member id.
private fun myFriendIdFor(
    members: List<GroupMember>,
    friends: List<Friend>,
    memberId: String,
): String? {
    // A member id that is not in the list returns null without searching friends.
    val member = members.firstOrNull { it.id == memberId } ?: return null
    // Archived friends are skipped. A match on the member's friendId is tried only when that id is
    // set, while the sourceMemberId link is accepted for any member. The first friend satisfying
    // either test wins in list order, so the two kinds of match are not ranked against each other.
    val friend = friends.firstOrNull {
        !it.archived && (
            (member.friendId != null && it.id == member.friendId) ||
                it.sourceMemberId == memberId
            )
    }
    return friend?.id
}


/**
 * Sheet for one counterpart's settlement. It has two views, switched by local state: the default
 * view with the actions, and a confirmation view before a reminder is sent.
 */
@Composable
fun ManageSettlementSheet(
    iReceive: Boolean,
    registered: Boolean,
    hasBalance: Boolean,
    counterpartName: String,
    amountMinor: Long,
    currencyCode: String,
    onDismiss: () -> Unit,
    onRegister: () -> Unit,
    onInvite: () -> Unit,
    onRemindConfirmed: () -> Unit,
    canRemove: Boolean = false,
    onRemove: () -> Unit = {},
    isTwoPersonType: Boolean = false,
) {
    val colors = SplittoTheme.colors
    // Two-step guard: while showConfirm is set, the sheet shows the confirmation text
    // and a Cancel / Confirm button row.
    val showConfirm = remember { mutableStateOf(false) }
    // The Cancel and Confirm footer exists only in the confirmation view; the action view has no
    // footer, and its options act on tap.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.settle_manage_title),
        footer = if (showConfirm.value) {
            {
                // Cancel only clears showConfirm, returning to the action list without calling any
                // callback.
                SplittoGhostButton(text = stringResource(R.string.common_cancel), onClick = { showConfirm.value = false }, modifier = Modifier.weight(1f))
                // Confirm calls onRemindConfirmed and leaves showConfirm set. In
                // GroupSettlementSection that callback clears manageEdge, which removes the whole
                // sheet.
                SplittoPrimaryButton(text = stringResource(R.string.common_confirm), onClick = onRemindConfirmed, modifier = Modifier.weight(1f), leadingIcon = null)
            }
        } else null,
    ) {
        // The positional arguments feed renamed parameters: hasBalance becomes showRegister,
        // iReceive becomes canContact, canRemove becomes showRemove, and isTwoPersonType becomes
        // showTwoPersonNote. isConfirming is the animation's target state, which can differ from
        // showConfirm.value while the transition runs.
        AnimatedContent(targetState = showConfirm.value, label = "manageContent") { isConfirming ->
            // Only someone who owes the viewer can be reminded or invited to pay.
            manageSettlementSheetContent(
                counterpartName, colors, hasBalance, iReceive, registered, onRegister, onInvite,
                amountMinor, currencyCode, canRemove, onRemove, isTwoPersonType, showConfirm, isConfirming,
            )
        }
    }
}

// Contenuto animato del foglio di gestione: testo di conferma del promemoria
// oppure elenco delle azioni disponibili.
@Composable
private fun AnimatedContentScope.manageSettlementSheetContent(
    targetName: String,
    colors: SplittoColors,
    showRegister: Boolean,
    canContact: Boolean,
    registered: Boolean,
    onRegister: () -> Unit,
    onInvite: () -> Unit,
    balance: Long,
    currency: String,
    showRemove: Boolean,
    onRemove: () -> Unit,
    showTwoPersonNote: Boolean,
    showConfirm: MutableState<Boolean>,
    confirming: Boolean,
) {
    // The confirmation view shows only the reminder text for the counterpart, and the early return
    // skips the action list entirely.
    if (confirming) {
        Text(
            stringResource(R.string.settle_manage_remind_confirm, targetName),
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            color = colors.txt,
            style = SplittoType.meta.copy(fontSize = 13.sp),
        )
        return
    }

    // With the mapping from ManageSettlementSheet, this is hasBalance && iReceive && registered: a
    // reminder needs a balance, a peer who owes the viewer and a linked profile. Invite requires
    // an unlinked peer, so remind and invite are never both shown.
    val showRemind = showRegister && canContact && registered
    val showInvite = canContact && !registered

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(6.dp))
        // Register is offered whenever hasBalance is set, in both directions.
        if (showRegister) {
            SplittoSelectorOption(
                text = stringResource(R.string.settle_action_register),
                selected = false,
                onClick = onRegister,
                modifier = Modifier.fillMaxWidth(),
                leading = { Icon(Icons.Filled.Check, contentDescription = null, tint = colors.txt2) },
            )
            // The 10 dp gap follows only if another action comes next, so no trailing gap sits
            // under the last option.
            if (showInvite || showRemind) Spacer(Modifier.height(10.dp))
        }
        if (showInvite) {
            SplittoSelectorOption(
                text = stringResource(R.string.settle_invita),
                selected = false,
                onClick = onInvite,
                modifier = Modifier.fillMaxWidth(),
                leading = { Icon(Icons.Filled.PersonAdd, contentDescription = null, tint = colors.txt2) },
            )
            // Same rule: the gap is added only when the remind option follows.
            if (showRemind) Spacer(Modifier.height(10.dp))
        }
        // The label appends the formatted balance to the reminder text, for example the reminder
        // string followed by money(balance, currency).
        if (showRemind) {
            // Mostra prima la richiesta di conferma.
            SplittoSelectorOption(
                text = stringResource(R.string.settle_ricorda) + " " + money(balance, currency),
                selected = false,
                onClick = { showConfirm.value = true },
                modifier = Modifier.fillMaxWidth(),
                leading = { Icon(Icons.Filled.Notifications, contentDescription = null, tint = colors.txt2) },
            )
        }
        // The invite note sits below the options and names the counterpart.
        if (showInvite) {
            Spacer(Modifier.height(10.dp))
            Text(
                stringResource(R.string.settle_manage_invite_note, targetName),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        // Shown when no action applies, for example when hasBalance is false and the viewer does
        // not receive.
        if (!showRemind && !showInvite && !showRegister) {
            Text(
                stringResource(R.string.balance_settled_pair),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        // Rimozione del membro: azione distruttiva.
        if (showRemove) {
            // The gap is added only when an action option precedes the remove option.
            if (showRegister || showInvite || showRemind) Spacer(Modifier.height(10.dp))
            SplittoSelectorOption(
                text = stringResource(R.string.group_remove_title),
                selected = false,
                onClick = onRemove,
                modifier = Modifier.fillMaxWidth(),
                leading = { Icon(Icons.Filled.Close, contentDescription = null, tint = colors.coral) },
            )
        }
        if (showTwoPersonNote) {
            // Spaced from the options above only when register, invite or remind was shown.
            if (showRegister || showInvite || showRemind) Spacer(Modifier.height(12.dp))
            Text(
                stringResource(R.string.group_two_person_note),
                color = colors.txt2,
                style = SplittoType.meta,
            )
        }
        Spacer(Modifier.height(18.dp))
    }
}

/**
 * Explains why one settlement edge has its amount, in the context of every edge the same payer
 * sends. It computes explanations for the payer's edges, groups this edge's pieces by original
 * creditor, and passes both to ExplanationPanelSheetContent. The footer offers payment only when
 * onRegisterPayment is non-null.
 */
@Composable
internal fun ExplanationPanelSheet(
    edge: SettlementEdge,
    currencyCode: String,
    transactions: List<GroupTransaction>,
    memberIds: List<String>,
    allEdges: List<SettlementEdge>,
    myMemberId: String?,
    memberName: (String) -> String,
    onClose: () -> Unit,
    onRegisterPayment: (() -> Unit)?,
) {
    val colors = SplittoTheme.colors
    val payer = edge.fromMemberId
    val receiver = edge.toMemberId
    // True only when the viewer is the receiver and not also the payer; otherwise the texts
    // address the viewer as the one who pays.
    val viewerReceives = myMemberId == receiver && myMemberId != payer
    // The payer's whole outgoing set is explained together, because a debt to one creditor can be
    // split across several of these edges.
    val edgesForPayer = allEdges.filter { it.fromMemberId == payer }
    // Recomputed when the transactions, the settlement list or the shown edge change. The result
    // maps each of the payer's edges to its explanation.
    val explanations = remember(transactions, allEdges, edge) {
        explainEdgesForPayer(transactions, memberIds, edgesForPayer)
    }
    // Gross pairwise debts before netting, compared with the number of settlement edges.
    val rawDebts = remember(transactions) { transactions.rawPairwiseDebts() }
    // When this edge has no explanation, the sheet asks its owner to close and composes nothing in
    // this pass.
    val explanation = explanations[edge] ?: run { onClose(); return }
    // Sums the explanation's components per original creditor; each resulting group becomes one
    // CreditorCard.
    val creditorGroups = explanation.aggregateByCreditor()
    // The payer's total across all their edges, not just this one. Example: edges of 3000 to one
    // member and 1200 to another give 4200.
    val totalOwed = edgesForPayer.sumOf { it.amountMinor }
    // Breakdown of what the payer sends, largest amount first, ties ordered by recipient name.
    val ordered = edgesForPayer.sortedWith(
        compareByDescending<SettlementEdge> { it.amountMinor }.thenBy { memberName(it.toMemberId) },
    )
    // Example: those two edges read as money(3000) "a" the first name, then "+", then money(1200)
    // "a" the second name. The larger amount comes first, and the text is appended to the summary
    // after the total.
    val paymentBreakdown =
        ordered.joinToString(" + ") { "${money(it.amountMinor, currencyCode)} a ${memberName(it.toMemberId)}" }
    val summaryText = "Ognuno paga il suo totale e incassa il suo totale, al centesimo. " +
        "L'app accorcia solo i giri. ${if (viewerReceives) "${memberName(payer)} deve" else "Tu devi"} ${money(totalOwed, currencyCode)}: " +
        "$paymentBreakdown."
    // rawDebts holds one entry per gross (debtor, creditor) pair, so its size counts payments
    // without netting; allEdges.size counts payments after simplification.
    val rawCount = rawDebts.size
    val edgeCount = allEdges.size
    // True when netting removed some of the gross debts.
    val showsSimplification = rawCount > edgeCount
    SplittoSheet(
        onDismiss = onClose,
        title = if (viewerReceives) {
            "Perché ${memberName(payer)} ti paga ${money(edge.amountMinor, currencyCode)}?"
        } else {
            "Perché paghi ${memberName(receiver)} ${money(edge.amountMinor, currencyCode)}?"
        },
        footer = if (onRegisterPayment != null) {
            {
                SplittoPrimaryButton(
                    text = "Registra il pagamento",
                    onClick = onRegisterPayment,
                    modifier = Modifier.weight(1f),
                    leadingIcon = null,
                )
            }
        } else {
            null
        },
    ) {
        // The arguments are positional: summaryText becomes trasparenza, showsSimplification
        // mostraSenzaCon, rawCount senzaRaw and edgeCount senzaOpt. Then rawDebts becomes
        // originalLookup, payer payerId, edge settlementEdge, edgesForPayer spese, explanations
        // etichette, creditorGroups gruppi, receiver toMemberId and memberName nome.
        ExplanationPanelSheetContent(
            colors, summaryText, showsSimplification, rawCount, edgeCount, currencyCode, explanation,
            rawDebts, payer, edge, edgesForPayer, explanations, creditorGroups, allEdges,
            receiver, memberName,
        )
    }
}


/** Colonna contenuto del foglio: riquadro verde con il messaggio trasparenza
 *  (+ riga "senza/con ottimizzazione" se richiesta), l'elenco
 *  "I tuoi debiti, uno per uno" e la riga del totale. */
@Composable
private fun ExplanationPanelSheetContent(
    colors: SplittoColors,
    trasparenza: String,
    mostraSenzaCon: Boolean,
    senzaRaw: Int,
    senzaOpt: Int,
    currency: String,
    explanation: EdgeExplanation,
    originalLookup: Map<Pair<String, String>, Long>,
    payerId: String,
    settlementEdge: SettlementEdge,
    spese: List<SettlementEdge>,
    etichette: Map<SettlementEdge, EdgeExplanation>,
    gruppi: List<CreditorGroup>,
    allEdges: List<SettlementEdge>,
    toMemberId: String,
    nome: (String) -> String,
) {
    // From top to bottom: the tinted summary box, one card per creditor, then the total row for
    // this edge.
    Column(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(colors.green.copy(alpha = 0.10f))
                .border(1.dp, colors.green.copy(alpha = 0.35f), RoundedCornerShape(16.dp))
                .padding(14.dp),
        ) {
            Text(trasparenza, style = SplittoType.meta, color = colors.txt)
            if (mostraSenzaCon) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "Senza scorciatoie i pagamenti tra i membri sarebbero $senzaRaw: " +
                        "con l'ottimizzazione di Velvoza diventano $senzaOpt.",
                    style = SplittoType.meta,
                    color = colors.txt2,
                )
            }
        }

        Spacer(Modifier.height(18.dp))
        Text("I tuoi debiti, uno per uno", style = SplittoType.labelUpper, color = colors.txt3)
        Spacer(Modifier.height(8.dp))
        // One card per creditor group, in the order aggregateByCreditor returns them.
        gruppi.forEach { gruppo ->
            val componentiGruppo = explanation.components.filter {
                // Keeps the components whose creditor, as resolved by creditorOf against this
                // edge's receiver, is this group's creditor. Direct pieces therefore land on the
                // receiver's card.
                creditorOf(it, toMemberId) == gruppo.creditorMemberId
            }
            // The original amount is looked up by the (payerId, creditor) pair; with no
            // entry it falls back to the group's amount, so that card shows no difference between
            // original and settled.
            CreditorCard(
                currency,
                gruppo.creditorMemberId,
                nome(gruppo.creditorMemberId),
                componentiGruppo,
                gruppo.amountMinor,
                originalLookup[payerId to gruppo.creditorMemberId] ?: gruppo.amountMinor,
                settlementEdge,
                spese,
                etichette,
                allEdges,
                nome(toMemberId),
                nome,
            )
            Spacer(Modifier.height(10.dp))
        }

        Spacer(Modifier.height(4.dp))
        // The total row shows only this edge's amount, even when the payer has other edges.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "Totale verso ${nome(toMemberId)}",
                style = SplittoType.cardName,
                color = colors.txt,
                modifier = Modifier.weight(1f),
            )
            Text(
                money(settlementEdge.amountMinor, currency),
                style = SplittoType.cardAmount,
                color = colors.txt,
            )
            Spacer(Modifier.width(8.dp))
            Icon(
                imageVector = Icons.Filled.CheckCircle,
                contentDescription = null,
                tint = colors.green,
                modifier = Modifier.size(18.dp),
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

// Card listing what the payer owes one creditor and how each piece of that debt is settled.
@Composable
private fun CreditorCard(
    currencyCode: String,
    creditorId: String,
    creditorName: String,
    components: List<ExplanationComponent>,
    inThisPayment: Long,
    wholeDebt: Long,
    edge: SettlementEdge,
    payerEdges: List<SettlementEdge>,
    explanations: Map<SettlementEdge, EdgeExplanation>,
    allEdges: List<SettlementEdge>,
    toName: String,
    name: (String) -> String,
) {
    val c = SplittoTheme.colors
    // Passed to swapSentence so the payer is excluded from the members listed as also owing the
    // creditor.
    val debtorId = edge.fromMemberId
    // The part of the debt to this creditor that is settled outside this payment, floored at zero.
    // Example: a whole debt of 5000 with 3000 in this payment leaves 2000. If this payment carries
    // 5000 or more, residual is 0 and the card reads as fully settled here.
    val residual = (wholeDebt - inThisPayment).coerceAtLeast(0L)
    // The Italian article is chosen by the first letter of the creditor's name: "Ad" before a
    // vowel, "A" otherwise.
    val article = if (startsWithVowel(creditorName)) "Ad" else "A"
    // With no residual the headline states the debt; otherwise it states the total that was owed
    // before the split.
    val headline = if (residual == 0L) {
        "$article $creditorName devi ${money(wholeDebt, currencyCode)}"
    } else {
        "$article $creditorName dovevi in tutto ${money(wholeDebt, currencyCode)}"
    }
    Column(
        Modifier
            .fillMaxWidth()
            .shadow(4.dp, RoundedCornerShape(16.dp), clip = false)
            .clip(RoundedCornerShape(16.dp))
            .background(c.cardElevated)
            .border(1.dp, c.lineSheet, RoundedCornerShape(16.dp))
            .padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            CardAvatar(creditorName)
            Spacer(Modifier.width(10.dp))
            Text(headline, style = SplittoType.cardName, color = c.txt)
        }
        if (residual > 0L) {
            // The payer's other edges, largest first and with ties ordered by recipient id, so the
            // search below always picks the same edge for the same input.
            val otherEdges = payerEdges.filter { it != edge }.sortedWith(compareByDescending<SettlementEdge> { it.amountMinor }.thenBy { it.toMemberId })
            // The other payment that also carries part of this creditor's debt, if any
            val residualEdge = otherEdges.firstOrNull { e ->
                explanations[e]?.let { ex ->
                    ex.aggregateByCreditor().any { it.creditorMemberId == creditorId && it.amountMinor > 0 } == true
                } == true
            }
            // There are three cases. With no carrying edge, a generic sentence is shown. If the
            // carrying edge goes straight to this creditor, the residual is paid there. Otherwise
            // the residual is absorbed into the payment to another member.
            val residualWhere = when {
                residualEdge == null -> "Di questa somma, ${money(residual, currencyCode)} sono sistemati in un altro pagamento."
                residualEdge.toMemberId == creditorId -> "Di questa somma, ${money(residual, currencyCode)} rimangono da pagare a $creditorName: glieli paghi col tuo altro pagamento da effettuare e non sono inclusi in questa transazione di ${money(edge.amountMinor, currencyCode)} verso $toName."
                else -> "Di questa somma, ${money(residual, currencyCode)} sono sistemati dentro il tuo altro pagamento a ${name(residualEdge.toMemberId)}: li trovi spiegati lì."
            }
            Spacer(Modifier.height(10.dp))
            // Amber chip for the residual, set apart from the green chips of the pieces inside
            // this payment.
            AmountChip(money(residual, currencyCode), false)
            Spacer(Modifier.height(6.dp))
            Text(residualWhere, color = c.txt2, style = SplittoType.meta)
            Spacer(Modifier.height(8.dp))
            Text("I restanti ${money(inThisPayment, currencyCode)} sono così composti:", style = SplittoType.meta, color = c.txt, fontWeight = FontWeight.SemiBold)
        }
        // One chip and one sentence per component. Direct and Chain use fixed wording, while Swap
        // builds its sentence from the other edges.
        for (comp in components) {
            val sentence = when (comp) {
                is ExplanationComponent.Direct -> "Li dovevi direttamente a $toName, glieli paghi direttamente."
                is ExplanationComponent.Chain -> "Li dovevi a $creditorName, ma a sua volta li doveva a $toName: a $toName li paghi tu, un passaggio in meno."
                is ExplanationComponent.Swap -> swapSentence(comp.amountMinor, currencyCode, creditorId, creditorName, edge.toMemberId, allEdges, debtorId, name)
            }
            Spacer(Modifier.height(10.dp))
            // Green chip with the component's own amount, read through amount().
            AmountChip(money(amount(comp), currencyCode), true)
            Spacer(Modifier.height(6.dp))
            Text(sentence, style = SplittoType.meta, color = c.txt2)
        }
        Spacer(Modifier.height(12.dp))
        // Thin separator before the arithmetic summary line.
        Box(Modifier.fillMaxWidth().height(1.dp).background(c.line))
        Spacer(Modifier.height(8.dp))
        // When the debt is fully settled here, the line lists each component by kind and amount
        // and closes with the whole debt. Example: 2000 direct and 1000 chain with a whole debt of
        // 3000 read "diretta 2000 + ramo 1000 = 3000 ✓", with the amounts in formatted money.
        val composed = if (residual == 0L) {
            // The formatter lambda is remembered per currency, so the same instance serves
            // recompositions while currencyCode is unchanged.
            val render = remember(currencyCode) {
                { comp: ExplanationComponent -> when (comp) {
                    is ExplanationComponent.Direct -> "diretta ${money(comp.amountMinor, currencyCode)}"
                    is ExplanationComponent.Chain -> "ramo ${money(comp.amountMinor, currencyCode)}"
                    is ExplanationComponent.Swap -> "scambio ${money(comp.amountMinor, currencyCode)}"
                }
 } }
            buildString {
                append(components.joinToString(" + ", transform = render))
                append(" = ")
                append(money(wholeDebt, currencyCode))
                append(" ✓")
            }
 } else {
            // In the split case, the amount in this payment plus the residual equals the whole
            // debt. Example: 3000 here and 2000 elsewhere read "3000 in questo pagamento · +2000 a
            // parte = 5000 ✓", with the amounts in formatted money.
            buildString {
                append(money(inThisPayment, currencyCode))
                append(" in questo pagamento · +")
                append(money(residual, currencyCode))
                append(" a parte = ")
                append(money(wholeDebt, currencyCode))
                append(" ✓")
            }
 }
        Text(composed, style = SplittoType.meta, color = c.txt3)
    }
}


/**
 * The when has no else branch, so it compiles only while these three cases cover every
 * ExplanationComponent subtype.
 */
private fun amount(c: ExplanationComponent): Long = when (c) {
    is ExplanationComponent.Direct -> c.amountMinor
    is ExplanationComponent.Chain -> c.amountMinor
    is ExplanationComponent.Swap -> c.amountMinor
}

/** Id del creditore di una parte: il destinatario (Direct), il secondo membro del percorso (Chain) o il creditore dell'incrocio (Swap). */
private fun creditorOf(c: ExplanationComponent, to: String): String = when (c) {
    is ExplanationComponent.Direct -> to
    is ExplanationComponent.Chain -> c.path[1]
    is ExplanationComponent.Swap -> c.creditorMemberId
}

/** Come [creditorOf], ma per Direct restituisce chi paga. */
private fun creditAnchorOf(c: ExplanationComponent, payer: String): String = when (c) {
    is ExplanationComponent.Direct -> payer
    is ExplanationComponent.Chain -> c.path[1]
    is ExplanationComponent.Swap -> c.creditorMemberId
}

/**
 * Frase che spiega un incrocio di debiti: "lui paga il creditore al posto tuo, e tu paghi … al posto suo".
 * Elenca, in ordine di nome, gli altri membri (escluso chi paga) che devono al creditore.
 */
private fun swapSentence(
    amountMinor: Long,
    currencyCode: String,
    creditorId: String,
    creditorName: String,
    toId: String,
    allEdges: List<SettlementEdge>,
    payer: String,
    name: (String) -> String,
): String {
    val toName = name(toId)
    // The other members who also pay this creditor, excluding the payer, deduplicated and ordered
    // by display name. Example: edges to the creditor from two other members and from the payer
    // give just the two others' names, sorted.
    val neighbors = allEdges
        .filter { it.toMemberId == creditorId && it.fromMemberId != payer }
        .map { it.fromMemberId }
        .distinct()
        .sortedBy { name(it) }
        .map { name(it) }
    // The wording depends on how many such members there are. One member is named alone; none
    // gives an unnamed "qualcun altro"; two or more are joined with "e" in the first sentence and
    // "o" in the closing clause.
    return when {
        neighbors.size == 1 ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "${neighbors[0]} lo deve a $toName. Quindi lui paga $creditorName al posto tuo, e tu paghi $toName " +
                "al posto suo: così si evita un pagamento in più, ovvero ${neighbors[0]} verso $toName."
        neighbors.isEmpty() ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "qualcun altro lo deve a $toName. Quindi paga $creditorName al posto tuo, e tu paghi $toName " +
                "al posto suo: così si evita un pagamento in più."
        else ->
            "Qui si incrociano due debiti: tu dovevi ${money(amountMinor, currencyCode)} a $creditorName, " +
                "${neighbors.joinToString(" e ")} li dovevano a $toName. Quindi loro pagano $creditorName al posto tuo, " +
                "e tu paghi $toName al posto loro: così si evita un pagamento in più, ovvero " +
                "${neighbors.joinToString(" o ")} verso $toName."
    }
}

/**
 * Small rounded chip whose background is its text colour at 15% alpha.
 */
@Composable
private fun AmountChip(text: String, green: Boolean) {
    // green selects the theme green; otherwise the archive amber is used.
    val c = if (green) SplittoTheme.colors.green else archiveAmber
    Box(
        Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(c.copy(alpha = 0.15f))
            .padding(horizontal = 10.dp, vertical = 5.dp),
    ) { Text(text, color = c, style = SplittoType.chipSmall) }
}

@Composable
private fun CardAvatar(name: String) {
    // 28 dp avatar built from the name and the initials contactInitials derives from it.
    BlobAvatar(name, contactInitials(name), 28.dp)
}

/**
 * An empty or blank name gives null from firstOrNull and so returns false. Accented lowercase
 * vowels match after uppercasing; for example a name starting with "è" becomes È and counts as a
 * vowel.
 */
private fun startsWithVowel(name: String): Boolean =
    name.trim().firstOrNull()?.uppercaseChar()?.let { it in "AEIOUÀÈÉÌÒÙ" } == true
