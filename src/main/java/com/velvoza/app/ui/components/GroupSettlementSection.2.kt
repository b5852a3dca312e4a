/*
 * Renders the body of a group's settlement section, to be called inside an AnimatedVisibility
 * content block. When both edge lists are empty it shows a centred "all settled" message.
 * Otherwise it shows one row per edge: first what the user owes in coral, then what others owe the
 * user in green. Taps don't act directly; they write the tapped edge into one of two caller-owned
 * MutableState holders, so the caller decides what happens next. The private lookup separately
 * resolves a group member to a linked, non-archived friend id.
 */
package com.velvoza.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Handshake
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.animation.AnimatedVisibilityScope
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.SettlementEdge
import com.velvoza.app.ui.theme.SplittoColors
import com.velvoza.app.ui.theme.SplittoType

// Finds the non-archived friend linked to the given group member, either through
// the member's friend id or through the friend's source member id.
private fun myFriendIdFor(
    members: List<GroupMember>,
    friends: State<List<Friend>>,
    memberId: String,
): String? {
    // An unknown member id can't be linked to anyone, so the lookup returns null before scanning
    // friends.
    val me = members.firstOrNull { it.id == memberId } ?: return null
    // firstOrNull keeps only the first match in list order. If one friend matches by friendId and
    // another by sourceMemberId, whichever comes first wins. A member with a null friendId can
    // still match through sourceMemberId.
    val at = friends.value.firstOrNull {
        !it.archived && (
            (me.friendId != null && it.id == me.friendId) ||
                it.sourceMemberId == memberId
            )
    }
    return at?.id
}

/**
 * The name lambda turns a member id into display text. myFriendId is passed to every row
 * unchanged, whichever list the row comes from.
 */
@Composable
private fun AnimatedVisibilityScope.settlementColumnContent(
    youOweEdges: List<SettlementEdge>,
    owedToYouEdges: List<SettlementEdge>,
    t: SplittoColors,
    name: (String) -> String,
    myFriendId: String?,
    activeEdge: MutableState<SettlementEdge?>,
    pendingDeletion: MutableState<SettlementEdge?>,
) {
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp)
            .padding(bottom = 12.dp),
    ) {
        // The placeholder appears only when both lists are empty; a single edge in either list
        // shows the rows instead.
        if (youOweEdges.isEmpty() && owedToYouEdges.isEmpty()) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(
                        Icons.Filled.Handshake,
                        null,
                        Modifier.size(40.dp),
                        tint = t.green,
                    )
                    androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
                    Text(
                        stringResource(R.string.settle_all_good),
                        color = t.txt,
                        style = SplittoType.cardName.copy(fontSize = 14.sp, fontWeight = FontWeight.SemiBold),
                    )
                    androidx.compose.foundation.layout.Spacer(Modifier.height(4.dp))
                    Text(
                        stringResource(R.string.settle_even_with_all),
                        color = t.txt2,
                        style = SplittoType.meta.copy(fontSize = 12.sp),
                    )
                }
            }
        } else {
            // For debts the user owes, the user is the payer, so the row names the edge's
            // toMemberId.
            for (e in youOweEdges) {
                // Each click lambda is remembered with the edge as its key, so it is rebuilt only
                // when that edge changes. Tapping the amount stores the edge in activeEdge;
                // tapping manage stores it in pendingDeletion.
                SettlementEdgeRow(
                    leadLabel = stringResource(R.string.settle_you_owe_to),
                    personName = name(e.toMemberId),
                    amountMinor = e.amountMinor,
                    amountTint = t.coral,
                    myFriendId = myFriendId,
                    manageLabel = stringResource(R.string.settle_manage),
                    onAmountClick = remember(e) { { activeEdge.value = e } },
                    onManageClick = remember(e) { { pendingDeletion.value = e } },
                )
                // A 10dp spacer follows every row, including the last one in each list.
                androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
            }
            // For debts owed to the user, the other person is the payer, so the row names
            // fromMemberId. The rows are green rather than coral.
            for (e in owedToYouEdges) {
                SettlementEdgeRow(
                    leadLabel = stringResource(R.string.settle_owes_you),
                    personName = name(e.fromMemberId),
                    amountMinor = e.amountMinor,
                    amountTint = t.green,
                    myFriendId = myFriendId,
                    manageLabel = stringResource(R.string.settle_manage),
                    onAmountClick = remember(e) { { activeEdge.value = e } },
                    onManageClick = remember(e) { { pendingDeletion.value = e } },
                )
                androidx.compose.foundation.layout.Spacer(Modifier.height(10.dp))
            }
        }
    }
}
