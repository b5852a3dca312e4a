/*
 * Renders one member row of the group people list. It works out the net balance between the
 * current user and this member from the settlement edges, collects the transactions involving both
 * of them, and picks an inline hint for placeholder members. All of this goes to
 * GroupPeopleBalanceRowContent. A member who could be removed is wrapped in SwipeToRevealCard,
 * whose delete action sets the caller-owned pendingRemove state. Reveal state lives in the shared
 * revealedMemberId, which holds a single id, so at most one row is revealed at a time.
 */
package com.velvoza.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.GroupTransaction
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.data.involvesPair
import com.velvoza.app.data.isRemoved
import com.velvoza.app.ui.screens.SwipeToRevealCard

@Composable
fun LazyItemScope.GroupPeopleBalanceListItemContent(
    items: List<GroupMember>,
    index: Int,
    edges: List<SettlementEdge>,
    myFriends: List<Friend>,
    canManage: Boolean,
    isTwoPersonType: Boolean,
    groupNetById: Map<String, Long>,
    readOnly: Boolean,
    onBlocked: () -> Unit,
    context: Context,
    myMemberId: String,
    transactions: State<List<GroupTransaction>>,
    currencyCode: String,
    memberName: (String) -> String,
    memberSeed: (String) -> String,
    canEdit: Boolean,
    expandedMemberId: MutableState<String?>,
    onEditTransaction: (GroupTransaction) -> Unit,
    manageMemberId: MutableState<String?>,
    manageOthersMemberId: MutableState<String?>,
    creditExplainEdge: MutableState<SettlementEdge?>,
    placeholderInvite: MutableState<GroupMember?>,
    pendingReactivate: MutableState<GroupMember?>,
    pendingRemove: MutableState<GroupMember?>,
    revealedMemberId: MutableState<String?>,
) {
    // index must be a valid position in items, or this throws.
    val member = items[index]
    // Amount of the edge from this member to me, or 0 when no such edge exists.
    val credit =
        edges
            .firstOrNull { it.fromMemberId == member.id && it.toMemberId == myMemberId }
            ?.amountMinor ?: 0L
    val debit =
        edges
            .firstOrNull { it.fromMemberId == myMemberId && it.toMemberId == member.id }
            ?.amountMinor ?: 0L
    // Positive when the member owes me, negative when I owe the member.
    val personNetMinor = credit - debit
    // Transactions between me and this member, newest first.
    val personTransactions =
        transactions.value
            .filter { tx ->
                tx.involvesPair(myMemberId, member.id)
            }
            .sortedWith(
                compareByDescending<GroupTransaction> { tx -> tx.occurredOn }
                    .thenByDescending { tx -> tx.createdAt ?: "" },
            )
    // A member without a linked profile is a placeholder.
    val isPlaceholder = member.profileId == null
    // A placeholder counts as my invited friend only if its friendId matches one of my friends.
    val isInvitedFriend =
        isPlaceholder &&
            member.friendId != null &&
            myFriends.any { it.id == member.friendId }
    val inlineHint =
        if (isPlaceholder) {
            if (isInvitedFriend) {
                stringResource(R.string.group_added_by_you)
            } else if (!canManage) {
                null
            } else {
                stringResource(R.string.group_added_by_member)
            }
        } else {
            null
        }
    // Built once so that the swipe card and the plain branch render the same row.
    val rowContent: @Composable () -> Unit = {
        GroupPeopleBalanceRowContent(
            member,
            personNetMinor,
            currencyCode,
            edges,
            personTransactions,
            myMemberId,
            memberName,
            memberSeed,
            myFriends,
            canEdit,
            canManage,
            expandedMemberId,
            onEditTransaction,
            readOnly,
            onBlocked,
            isPlaceholder,
            isInvitedFriend,
            isTwoPersonType,
            groupNetById,
            inlineHint,
            manageMemberId,
            manageOthersMemberId,
            creditExplainEdge,
            placeholderInvite,
            pendingReactivate,
            pendingRemove,
        )()
    }
    // Only settled members of a managed group can be swiped away, never the current user or a
    // removed member, as for the row's own remove action.
    if (canManage && !isTwoPersonType && !member.isCurrentUser && !member.isRemoved &&
        (groupNetById[member.id] ?: 0L) == 0L
    ) {
        // This row is revealed only when the shared id points at this member.
        val revealed = revealedMemberId.value == member.id
        // The lambda is remembered per member, so SwipeToRevealCard gets the same instance across
        // recompositions.
        val onReveal =
            remember(member) {
                {
                    revealedMemberId.value = member.id
                }
            }
        val onHide =
            remember(member) {
                {
                    // Clears the shared id only if it still belongs to this member, so hiding this
                    // row cannot collapse a different row revealed since.
                    if (revealedMemberId.value == member.id) {
                        revealedMemberId.value = null
                    }
                }
            }
        val onDelete =
            remember(readOnly, onBlocked, groupNetById, member, context) {
                {
                    // In read-only mode onBlocked runs instead, and the row stays revealed.
                    if (readOnly) {
                        onBlocked()
                    } else if ((groupNetById[member.id] ?: 0L) != 0L) {
                        // The member's group balance is no longer zero, so the row collapses
                        // without a removal request.
                        revealedMemberId.value = null
                    } else {
                        // The row collapses first, then pendingRemove is set for the caller to act
                        // on.
                        revealedMemberId.value = null
                        pendingRemove.value = member
                    }
                }
            }
        // animateItem lets the lazy list animate this row's placement changes.
        SwipeToRevealCard(
            revealed,
            onReveal,
            onHide,
            onDelete,
            Modifier.animateItem(),
        ) {
            rowContent()
        }
    } else {
        // Members who cannot be removed get the plain row with no swipe.
        rowContent()
    }
}
