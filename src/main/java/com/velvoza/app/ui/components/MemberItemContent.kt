package com.velvoza.app.ui.components

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.velvoza.app.R
import com.velvoza.app.data.Friend
import com.velvoza.app.data.GroupMember
import com.velvoza.app.data.resolveName
import com.velvoza.app.ui.theme.SplittoTheme
import com.velvoza.app.ui.theme.SplittoType
import com.velvoza.app.ui.theme.negativeCoral
import kotlinx.coroutines.CoroutineScope

/**
 * Renders the [PersonCard] row and trailing spacer for the [GroupMember] at the given index.
 */
class MemberItemContent(
    private val items: List<GroupMember>,
    private val myFriends: List<Friend>,
    private val canManage: Boolean,
    private val isTwoPersonType: Boolean,
    private val netById: Map<String, Long>,
    private val scope: CoroutineScope,
    private val context: Context,
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must lie within items, or this throws.
        val m = items[index]
        val displayName = m.resolveName(myFriends)
        // The avatar key falls back from profileId to friendId to the resolved name, so a member
        // with neither id still gets one.
        PersonCard(
            name = displayName,
            avatarKey = m.profileId ?: m.friendId ?: m.resolveName(myFriends),
            content = {
                if (m.isCurrentUser) {
                    // The current user gets this label and never a remove control, even when
                    // canManage is true.
                    Text("Tu", style = SplittoType.fieldLabel, fontWeight = FontWeight.SemiBold, color = SplittoTheme.colors.txt2)
                } else if (canManage && !isTwoPersonType) {
                    // A member absent from netById counts as a zero balance, so they can be
                    // removed.
                    val memberNet = netById[m.id] ?: 0L
                    // Removal is offered only at exactly zero. Any nonzero net, for example 150 or
                    // -150, hides the control.
                    val canRemove = memberNet == 0L
                    if (canRemove) {
                        // The handler is rebuilt whenever scope, m or context changes.
                        val onRemove = remember(scope, m, context) { RemoveMemberClick(scope, m, context) }
                        Box(
                            modifier = Modifier
                                .clip(CircleShape)
                                .clickable(onClick = onRemove)
                                .padding(8.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            Icon(
                                imageVector = Icons.Filled.Close,
                                contentDescription = stringResource(R.string.group_remove_member_cd, m.resolveName(myFriends)),
                                modifier = Modifier.size(20.dp),
                                tint = negativeCoral,
                            )
                        }
                    }
                }
            },
        )
        // The spacer follows every row, the last one included.
        androidx.compose.foundation.layout.Spacer(Modifier.height(8.dp))
    }
}
