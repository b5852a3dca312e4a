/*
 * Renders the line at a given index as a GroupLineCard and chooses what happens when it is tapped.
 * If the viewer has left the group, the line is stored in pendingRejoin so that code observing
 * that state can respond. Otherwise the tap opens the group's balances by its id.
 */
package com.velvoza.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.velvoza.app.data.ContactGroupLine

internal class ContactSummaryItemContent(
    private val items: List<ContactGroupLine>,
    private val onOpenGroupBalances: (String) -> Unit,
    private val pendingRejoin: MutableState<ContactGroupLine?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val line = items[index]
        // Because remember is keyed on line and onOpenGroupBalances, the same lambda is reused
        // across recompositions until one of them changes.
        val onOpen =
            remember(line, onOpenGroupBalances) {
                {
                    if (line.viewerLeftGroup) {
                        pendingRejoin.value = line
                    } else {
                        onOpenGroupBalances(line.groupId)
                    }
                }
            }
        GroupLineCard(
            line = line,
            onOpenGroup = onOpen,
        )
    }
}
