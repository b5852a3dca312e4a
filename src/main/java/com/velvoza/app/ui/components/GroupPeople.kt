/*
 * Shows a group's members with each one's balance against the viewer, then the friends who can
 * still be added, along with the dialogs and sheets those rows open. GroupPeopleSheet collects the
 * group, its members, its transactions and the candidate friends from the repository as Compose
 * state. It nets the transactions per member and simplifies the result into settlement edges, and
 * those edges feed every balance and action shown. Each kind of panel has its own nullable state.
 * These states are passed to the member rows, and the blocks after the list render whichever ones
 * are non-null. PersonCard, PersonBalanceRow and PersonAction are the row building blocks.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonUnchecked
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.ContactGroupLine
import com.velvoza.app.data.GroupCategory
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.isVisibleMember
import com.velvoza.app.data.remote.SupabaseFriendRepository
import com.velvoza.app.data.remote.SupabaseGroupRepository
import com.velvoza.app.data.resolveName
import com.velvoza.app.data.settlementNetByMember
import com.velvoza.app.data.simplifyGroupDebts
import com.velvoza.app.ui.screens.contactInitials
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.util.CurrencyController
import com.velvoza.app.ui.util.money
import kotlinx.coroutines.launch
import kotlin.math.abs

/**
 * The group's people: every member with the balance between them and the viewer (a tap shows
 * their shared expenses and actions), then the contacts that can still be added.
 */
@Composable
fun GroupPeopleSheet(groupId: String, onDismiss: () -> Unit) {
    val colors = SplittoTheme.colors
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each flow is remembered per groupId, so a different group gets a fresh subscription. The
    // group is null until the first emission, and every group-dependent flag below falls back
    // while it is null.
    val group by remember(groupId) { SupabaseGroupRepository.observeGroupRoom(groupId) }.collectAsState(initial = null)
    val allMembers by remember(groupId) { SupabaseGroupRepository.observeGroupMembersRoom(groupId) }
        .collectAsState(initial = emptyList())
    val transactions = remember(groupId) { SupabaseGroupRepository.observeGroupTransactionsRoom(groupId) }
        .collectAsState(initial = emptyList())
    val candidates by remember(groupId) { SupabaseGroupRepository.observeGroupCandidateFriendsRoom(groupId) }
        .collectAsState(initial = emptyList())
    // The viewer's friends are used only to resolve member names in resolveName.
    val myFriends by SupabaseFriendRepository.friends.collectAsState()

    // Hidden members are left out of the list, but the netting on the next lines still uses
    // allMembers. A hidden member's debts therefore still shape everyone's balances.
    val members = allMembers.filter { it.isVisibleMember() }
    // This is empty when the viewer is not among the visible members. No edge then matches it, so
    // every net computed against the viewer comes out as 0.
    val myMemberId = members.firstOrNull { it.isCurrentUser }?.id ?: ""
    val currencyCode = group?.currency ?: CurrencyController.current
    // The non-null check on createdBy keeps a group with no creator from matching a null current
    // user id.
    val canManage = group?.createdBy != null && group?.createdBy == SupabaseGroupRepository.currentUserId()
    // Editing is allowed for the creator, or for anyone when the group's allowEdit flag is set.
    val canEdit = canManage || group?.allowEdit == true
    val isTwoPersonType = group?.category == GroupCategory.PRIVATE
    // The per-member net is recomputed only when the transaction list or the member list changes.
    // The edges below are recomputed only when this map changes.
    val groupNetById = remember(transactions.value, allMembers) {
        settlementNetByMember(transactions.value, allMembers.map { it.id })
    }
    // Edges point from debtor to creditor: the nets further down treat an edge into myMemberId as
    // money owed to the viewer.
    val edges = remember(groupNetById) { simplifyGroupDebts(groupNetById) }
    // This returns an empty name for any id that is not a visible member.
    val memberName: (String) -> String = { id -> members.firstOrNull { it.id == id }?.resolveName(myFriends) ?: "" }
    // The avatar seed prefers the profile id, then the friend id, then the member id. An unknown
    // id is used as its own seed.
    val memberSeed: (String) -> String = { id ->
        members.firstOrNull { it.id == id }?.let { it.profileId ?: it.friendId ?: it.id } ?: id
    }

    // Each of these states holds the member id, edge or member of an open panel or dialog, and
    // null means closed. The blocks after the sheet read them, and every dismiss or confirm resets
    // its own state to null.
    val expandedMemberId = remember { mutableStateOf<String?>(null) }
    val manageMemberId = remember { mutableStateOf<String?>(null) }
    val manageOthersMemberId = remember { mutableStateOf<String?>(null) }
    val creditExplainEdge = remember { mutableStateOf<SettlementEdge?>(null) }
    val placeholderInvite = remember { mutableStateOf<GroupMember?>(null) }
    val pendingReactivate = remember { mutableStateOf<GroupMember?>(null) }
    val pendingRemove = remember { mutableStateOf<GroupMember?>(null) }
    val revealedMemberId = remember { mutableStateOf<String?>(null) }
    val payingMemberId = remember { mutableStateOf<String?>(null) }
    // This holds the ids of the candidate friends ticked for adding. It drives the footer button.
    val selected = remember { mutableStateOf<Set<String>>(emptySet()) }

    // The footer exists only while at least one candidate is ticked.
    SplittoSheet(
        onDismiss = onDismiss,
        title = stringResource(R.string.group_people),
        footer = if (selected.value.isNotEmpty()) {
            {
                // The button issues one addGroupMember call per ticked id, without waiting for any
                // result. It then clears the selection, which also removes the footer.
                SplittoPrimaryButton(
                    text = stringResource(R.string.group_add_count, selected.value.size),
                    onClick = {
                        selected.value.forEach { SupabaseGroupRepository.addGroupMember(groupId, it) }
                        selected.value = emptySet()
                    },
                    modifier = Modifier.weight(1f),
                )
            }
        } else null,
    ) {
        // This caps the lazy list's height at a fixed maximum instead of letting it size freely.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 2000.dp)) {
            item {
                SectionLabel(stringResource(R.string.group_people_in_group))
                Spacer(Modifier.height(8.dp))
            }
            // Rows are keyed by member id so they keep their state across updates. Duplicate ids
            // would make the lazy list throw.
            items(members.size, key = { members[it].id }) { i ->
                GroupPeopleBalanceListItemContent(
                    members, i, edges, myFriends, canManage, isTwoPersonType, groupNetById, false, {}, context,
                    myMemberId, transactions, currencyCode, memberName, memberSeed, canEdit, expandedMemberId, {},
                    manageMemberId, manageOthersMemberId, creditExplainEdge, placeholderInvite, pendingReactivate,
                    pendingRemove, revealedMemberId,
                )
                Spacer(Modifier.height(8.dp))
            }
            // Private groups show an explanatory note in place of the add section, so no one can
            // be added there.
            if (isTwoPersonType) {
                item {
                    Spacer(Modifier.height(8.dp))
                    Text(
                        text = stringResource(R.string.group_two_person_note),
                        modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                        color = colors.txt2,
                        style = SplittoType.meta,
                    )
                }
            } else if (canManage || group?.allowAddMembers == true) {
                // The add section appears only for the creator, or when the group's
                // allowAddMembers flag is true.
                item {
                    Spacer(Modifier.height(8.dp))
                    SectionLabel(stringResource(R.string.group_people_add_to_group))
                    Spacer(Modifier.height(8.dp))
                }
                if (candidates.isEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.group_people_all_added),
                            modifier = Modifier.padding(horizontal = 0.dp, vertical = 4.dp),
                            color = colors.txt2,
                            style = SplittoType.meta,
                        )
                    }
                } else {
                    // The row renderer is built once for the whole candidate list. Each item then
                    // calls it with its own lazy item scope and index.
                    val item = GroupPeopleItemContent(candidates, selected)
                    items(candidates.size, key = { candidates[it].id }) { i -> item(this, i) }
                }
            }
            item { Spacer(Modifier.height(4.dp)) }
        }
    }

    // On confirm, the state is cleared before the suspend call is launched, so the dialog closes
    // at once. The member's name is resolved at click time.
    pendingReactivate.value?.let { m ->
        AlertDialog(
            onDismissRequest = { pendingReactivate.value = null },
            title = { Text(stringResource(R.string.group_reactivate_title), color = colors.txt, style = SplittoType.cardName) },
            text = { Text(stringResource(R.string.group_reactivate_body), style = SplittoType.meta, color = colors.txt2) },
            confirmButton = {
                TextButton(onClick = {
                    pendingReactivate.value = null
                    scope.launch { reactivateMemberAndNotify(m, context, m.resolveName(myFriends)) }
                }) {
                    Text(text = stringResource(R.string.group_reactivate_action), color = colors.green, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingReactivate.value = null }) {
                    Text(text = stringResource(R.string.common_cancel), color = colors.txt2)
                }
            },
        )
    }
    // Removal follows the same pattern as reactivation: clear the state, then launch the
    // remove-and-notify call in the composition's scope.
    pendingRemove.value?.let { m ->
        AlertDialog(
            onDismissRequest = { pendingRemove.value = null },
            title = { Text(text = stringResource(R.string.group_remove_title), color = colors.txt, style = SplittoType.cardName) },
            text = { Text(stringResource(R.string.group_remove_member_confirm_body), style = SplittoType.meta, color = colors.txt2) },
            confirmButton = {
                TextButton(onClick = {
                    pendingRemove.value = null
                    scope.launch { removeGroupMemberAndNotify(m, context, m.resolveName(myFriends)) }
                }) {
                    Text(text = stringResource(R.string.group_remove_action), color = colors.coral, fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingRemove.value = null }) {
                    Text(text = stringResource(R.string.common_cancel), color = colors.txt2)
                }
            },
        )
    }
    // A member without a friendId is invited under its own member id. The invite token is
    // requested from the repository only when the sheet asks for it.
    placeholderInvite.value?.let { m ->
        InviteSheet(
            friendId = m.friendId ?: m.id,
            contactName = m.resolveName(myFriends),
            onDismiss = { placeholderInvite.value = null },
            tokenProvider = { SupabaseGroupRepository.createGroupPlaceholderInvite(m.id) },
        )
    }
    // This sheet gets only the debts that involve the subject and do not involve the viewer. The
    // viewer's own debts go through the manage sheet instead. Confirming records the settlement as
    // registered by the creator, then closes the sheet.
    manageOthersMemberId.value?.let { subject ->
        AltriMembriSheet(
            subjectMemberId = subject,
            eligibleDebts = edges.filter {
                (it.fromMemberId == subject || it.toMemberId == subject) &&
                    it.fromMemberId != myMemberId && it.toMemberId != myMemberId
            },
            currencyCode = currencyCode,
            memberName = memberName,
            memberSeed = memberSeed,
            onConfirm = { from, to, amount, note, dateMillis ->
                SupabaseGroupRepository.registerSettlementByCreator(groupId, from, to, amount, note, dateMillis)
                manageOthersMemberId.value = null
            },
            onDismiss = { manageOthersMemberId.value = null },
        )
    }
    // This explains a single edge using the full transaction list and all member ids. The payment
    // action is hidden because onRegisterPayment is null.
    creditExplainEdge.value?.let { edge ->
        ExplanationPanelSheet(
            edge = edge,
            currencyCode = currencyCode,
            transactions = transactions.value,
            memberIds = allMembers.map { it.id },
            allEdges = edges,
            myMemberId = myMemberId,
            memberName = memberName,
            onClose = { creditExplainEdge.value = null },
            onRegisterPayment = null,
        )
    }
    // The member is looked up among the visible members only, so it can be null.
    manageMemberId.value?.let { id ->
        val member = members.firstOrNull { it.id == id }
        // The net is what this member owes the viewer minus what the viewer owes them. For
        // example, an edge from them to the viewer of 1500 with no reverse edge gives +1500. An
        // edge of 800 the other way gives -800.
        val net = (edges.firstOrNull { it.fromMemberId == id && it.toMemberId == myMemberId }?.amountMinor ?: 0L) -
            (edges.firstOrNull { it.fromMemberId == myMemberId && it.toMemberId == id }?.amountMinor ?: 0L)
        // The positional arguments are: whether the member owes the viewer, whether the member has
        // a profile, whether any balance exists, the name, the unsigned amount and the currency.
        // The callbacks follow them.
        ManageSettlementSheet(
            net > 0L,
            member?.profileId != null,
            net != 0L,
            memberName(id),
            abs(net),
            currencyCode,
            { manageMemberId.value = null },
            {
                // The manage sheet is closed before the payment state is set, so only one of the
                // two sheets is shown.
                manageMemberId.value = null
                payingMemberId.value = id
            },
            {
                manageMemberId.value = null
                // If the member was not found, this stores null and nothing opens.
                placeholderInvite.value = member
            },
            {
                manageMemberId.value = null
                // The reminder gets the signed net and runs in the composition's coroutine scope.
                scope.launch { remindGroupMemberAndToast(groupId, id, net, context) }
            },
            isTwoPersonType = isTwoPersonType,
        )
    }
    // This copies the delegated group property into a local, which can be smart-cast to non-null
    // below.
    val currentGroup = group
    // While the group is still null the payment state stays set. The sheet then appears as soon as
    // the group arrives.
    payingMemberId.value?.let { id ->
        if (currentGroup != null) {
            val net = (edges.firstOrNull { it.fromMemberId == id && it.toMemberId == myMemberId }?.amountMinor ?: 0L) -
                (edges.firstOrNull { it.fromMemberId == myMemberId && it.toMemberId == id }?.amountMinor ?: 0L)
            // This builds a single group line for the chosen member, carrying the signed net
            // between them and the viewer. A missing creation time becomes an empty string.
            val line = ContactGroupLine(
                currentGroup.id, currentGroup.name, currentGroup.category.coverName, currentGroup.category.name,
                currentGroup.currency, net, null, myMemberId, id, currentGroup.archived, currentGroup.createdAt ?: "",
            )
            // The sheet is limited to this one group. Registering forwards the role, allocations,
            // note and date to the repository, then closes the sheet.
            RegistraPagamentoSheet(
                contactName = memberName(id),
                totalMinor = net,
                currencyCode = currentGroup.currency,
                groups = listOf(line),
                onDismiss = { payingMemberId.value = null },
                onRegister = { role, allocations, note, dateMillis ->
                    SupabaseGroupRepository.registerSettlement(role, allocations, note, dateMillis)
                    payingMemberId.value = null
                },
                singleGroup = true,
            )
        }
    }
}

/** Section header inside a sheet's list. */
@Composable
fun SectionLabel(text: String) {
    // Labels are always shown in upper case, whatever the casing of the string resource.
    Text(text.uppercase(), style = SplittoType.labelUpper, color = SplittoTheme.colors.txt3)
}

/** A person's card: avatar, name and a trailing slot. */
@Composable
fun PersonCard(name: String, avatarKey: String, content: @Composable () -> Unit) {
    val colors = SplittoTheme.colors
    // This card is not clickable. Only the trailing slot can react to input.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.card)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // avatarKey seeds the avatar, while the initials come from the displayed name.
        BlobAvatar(avatarKey, contactInitials(name), 40.dp)
        Text(name, style = SplittoType.txName, color = colors.txt, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        content()
    }
}

/** A selectable person's card: a tap toggles the selection, which the border shows. */
@Composable
fun PersonCard(name: String, isSelected: Boolean, keyId: String, onToggle: () -> Unit, content: @Composable () -> Unit) {
    val colors = SplittoTheme.colors
    val shape = RoundedCornerShape(16.dp)
    // A tap anywhere on the card calls onToggle. Selection shows only through the border colour,
    // green when selected and the line colour otherwise.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, if (isSelected) colors.green else colors.line, shape)
            .clickable(onClick = onToggle)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // keyId seeds the avatar, independently of the name.
        BlobAvatar(keyId, contactInitials(name), 40.dp)
        Text(name, style = SplittoType.txName, color = colors.txt, modifier = Modifier.weight(1f), maxLines = 1, overflow = TextOverflow.Ellipsis)
        content()
    }
}

/** Trailing tick of a selectable [PersonCard]. */
internal fun personCardContent(isSelected: Boolean): @Composable () -> Unit = {
    val colors = SplittoTheme.colors
    Icon(
        if (isSelected) Icons.Filled.CheckCircle else Icons.Filled.RadioButtonUnchecked,
        contentDescription = null,
        tint = if (isSelected) colors.green else colors.txt3,
    )
}

/**
 * A member with the balance between them and the viewer (positive: they owe the viewer). A tap
 * opens the expenses they share with the viewer and the actions that apply; a null action is not
 * shown.
 */
@Composable
fun PersonBalanceRow(
    member: GroupMember,
    net: Long,
    currencyCode: String,
    edges: List<SettlementEdge>,
    shared: List<GroupTransaction>,
    myMemberId: String,
    memberName: (String) -> String,
    memberSeed: (String) -> String,
    name: String,
    canEdit: Boolean,
    canManage: Boolean,
    isExpanded: Boolean,
    onToggle: () -> Unit,
    onEditTransaction: (GroupTransaction) -> Unit,
    onManage: (String) -> Unit,
    onManageOthers: (String) -> Unit,
    onExplainCredit: (() -> Unit)?,
    onInviteToClaim: (() -> Unit)?,
    onReactivate: (() -> Unit)?,
    onRemove: (() -> Unit)?,
    addedByLabel: String?,
) {
    // The header row toggles the expansion. The expanded part lists the shared transactions and
    // the action pills.
    val colors = SplittoTheme.colors
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(colors.card)
            .padding(horizontal = 12.dp, vertical = 10.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BlobAvatar(memberSeed(member.id), contactInitials(name), 40.dp)
            Column(Modifier.weight(1f)) {
                Text(name, style = SplittoType.txName, color = colors.txt, maxLines = 1, overflow = TextOverflow.Ellipsis)
                addedByLabel?.let { Text(it, style = SplittoType.meta, color = colors.txt3) }
            }
            // The viewer's own row shows no amount. Other rows show the unsigned amount, with the
            // sign shown only by colour.
            if (!member.isCurrentUser) {
                Text(
                    money(abs(net), currencyCode),
                    style = SplittoType.cardAmount,
                    color = when {
                        // Green means the member owes the viewer (net above zero), coral means the
                        // viewer owes them, and neutral text marks a zero balance.
                        net > 0L -> colors.green
                        net < 0L -> colors.coral
                        else -> colors.txt2
                    },
                )
            }
        }
        // The shared transactions and the action pills are composed only while the row is
        // expanded.
        if (isExpanded) {
            shared.forEach { tx ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable(enabled = canEdit) { onEditTransaction(tx) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // A transaction without a description shows its payer's name. The name is
                    // empty when there is no payer or the payer is not visible.
                    Text(
                        tx.description ?: memberName(tx.payerMemberId ?: ""),
                        style = SplittoType.meta,
                        color = colors.txt2,
                        modifier = Modifier.weight(1f),
                    )
                    Text(money(tx.totalAmountMinor, currencyCode), style = SplittoType.meta, color = colors.txt2)
                }
            }
            FlowRow(
                Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The manage action appears only for another member with a non-zero balance
                // against the viewer.
                if (!member.isCurrentUser && net != 0L) PersonAction(stringResource(R.string.settle_manage)) { onManage(member.id) }
                // Settling on others' behalf is offered to the creator only, and only when this
                // member appears in at least one edge, in either direction.
                if (canManage && !member.isCurrentUser && edges.any { it.fromMemberId == member.id || it.toMemberId == member.id }) {
                    PersonAction(stringResource(R.string.settle_scope_others)) { onManageOthers(member.id) }
                }
                // The remaining actions appear exactly when their callback is non-null. This lets
                // the caller decide which of them apply.
                onExplainCredit?.let { PersonAction(stringResource(R.string.group_why), it) }
                onInviteToClaim?.let { PersonAction(stringResource(R.string.settle_invita), it) }
                onReactivate?.let { PersonAction(stringResource(R.string.group_reactivate_action), it) }
                onRemove?.let { PersonAction(stringResource(R.string.group_remove_action), it) }
            }
        }
    }
}

/**
 * Draws a rounded, tappable text pill used for every action in an expanded balance row.
 */
@Composable
private fun PersonAction(text: String, onClick: () -> Unit) {
    val colors = SplittoTheme.colors
    Text(
        text,
        style = SplittoType.detailButton,
        color = colors.txt,
        modifier = Modifier
            .clip(RoundedCornerShape(20.dp))
            .background(colors.cardHi)
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}
