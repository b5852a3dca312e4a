/*
 * Builds the callbacks for one member's row in a group's people-balance list and passes them, with
 * the balance data, to PersonBalanceRow. Each action stores its target in one of the shared
 * MutableState holders (expanded, manage, credit explanation, invite, reactivate, remove) so
 * whoever owns those states can react to it. In read-only mode the manage, invite, reactivate and
 * remove actions call onBlocked instead of storing anything. The credit, invite, reactivate and
 * remove actions are passed as null when the member's state or the viewer's rights rule them out.
 * invoke uses remember, so it must be called during composition.
 */
package com.velvoza.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.isLeftVoluntarily
import com.velvoza.app.data.isRemoved
import com.velvoza.app.data.resolveName

/**
 * Holds one row's inputs; nothing happens until invoke is called from a composable.
 */
internal class GroupPeopleBalanceRowContent(
    private val member: GroupMember,
    private val net: Long,
    private val currencyCode: String,
    private val edges: List<SettlementEdge>,
    private val shared: List<GroupTransaction>,
    private val myMemberId: String,
    private val memberName: (String) -> String,
    private val memberSeed: (String) -> String,
    private val myFriends: List<Friend>,
    private val canEdit: Boolean,
    private val canManage: Boolean,
    private val expandedMemberId: MutableState<String?>,
    private val onEditTransaction: (GroupTransaction) -> Unit,
    private val readOnly: Boolean,
    private val onBlocked: () -> Unit,
    private val isPlaceholder: Boolean,
    private val iAmOwner: Boolean,
    private val isTwoPersonType: Boolean,
    private val groupNetById: Map<String, Long>,
    private val addedByLabel: String?,
    private val manageMemberId: MutableState<String?>,
    private val manageOthersMemberId: MutableState<String?>,
    private val creditExplainEdge: MutableState<SettlementEdge?>,
    private val placeholderInvite: MutableState<GroupMember?>,
    private val pendingReactivate: MutableState<GroupMember?>,
    private val pendingRemove: MutableState<GroupMember?>,
) {

    @Composable
    operator fun invoke() {
        val name = member.resolveName(myFriends)
        // All rows share expandedMemberId, which holds a single id, so at most one row is expanded
        // at a time.
        val isExpanded = expandedMemberId.value == member.id
        val onToggle = remember(member, expandedMemberId) {
            {
                // Tapping the expanded row sets null and collapses it; tapping another row
                // replaces the id, which collapses the previous row.
                expandedMemberId.value = if (expandedMemberId.value == member.id) null else member.id
            }
        }
        // The id comes from the row's call, not from member.id, so the row chooses which member is
        // managed.
        val onManage = remember(readOnly, onBlocked) {
            { id: String ->
                if (readOnly) { onBlocked() } else { manageMemberId.value = id }
            }
        }
        val onManageOthers = remember(readOnly, onBlocked) {
            { id: String ->
                if (readOnly) { onBlocked() } else { manageOthersMemberId.value = id }
            }
        }
        // Only members who are owed money get a credit explanation.
        val onExplainCredit = if (net > 0L) {
            remember(edges, member, myMemberId) {
                {
                    // Picks the first edge where this member pays the current user. With edges
                    // A→me 500 and B→me 300, member A gets the 500 edge. If no edge matches, the
                    // state is set to null even though net is positive.
                    creditExplainEdge.value = edges.firstOrNull { it.fromMemberId == member.id && it.toMemberId == myMemberId }
                }
            }
        } else {
            null
        }
        // Only placeholder members get an invite-to-claim action, and only when the viewer can
        // manage or owns the group.
        val onInviteToClaim = if (isPlaceholder && (canManage || iAmOwner)) {
            remember(readOnly, onBlocked, member) {
                {
                    if (readOnly) { onBlocked() } else { placeholderInvite.value = member }
                }
            }
        } else {
            null
        }
        // Reactivation is offered only for members who left on their own and only to viewers who
        // can manage.
        val onReactivate = if (member.isLeftVoluntarily && canManage) {
            remember(readOnly, onBlocked, member) {
                {
                    if (readOnly) { onBlocked() } else { pendingReactivate.value = member }
                }
            }
        } else {
            null
        }
        // Removal needs every condition to hold. The group balance must be exactly zero, and a
        // member missing from groupNetById counts as zero. A member at -250 gets no remove action.
        val onRemove = if (
            canManage &&
            !isTwoPersonType &&
            !member.isCurrentUser &&
            !member.isRemoved &&
            (groupNetById[member.id] ?: 0L) == 0L
        ) {
            remember(readOnly, onBlocked, member) {
                {
                    if (readOnly) { onBlocked() } else { pendingRemove.value = member }
                }
            }
        } else {
            null
        }
        PersonBalanceRow(
            member = member,
            net = net,
            currencyCode = currencyCode,
            edges = edges,
            shared = shared,
            myMemberId = myMemberId,
            memberName = memberName,
            memberSeed = memberSeed,
            name = name,
            canEdit = canEdit,
            canManage = canManage,
            isExpanded = isExpanded,
            onToggle = onToggle,
            onEditTransaction = onEditTransaction,
            onManage = onManage,
            onManageOthers = onManageOthers,
            onExplainCredit = onExplainCredit,
            onInviteToClaim = onInviteToClaim,
            onReactivate = onReactivate,
            onRemove = onRemove,
            addedByLabel = addedByLabel,
        )
    }
}
