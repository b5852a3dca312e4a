/*
 * Handles the temporary-block action for a contact: the two writes below reset the reveal state
 * and hand the summary to whatever observes pendingTempBlock.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

/**
 * 联系人列表 - 暂时屏蔽：收起左滑、弹出二次确认对话框。
 */
internal class ContactTempBlockAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>,
    private val pendingTempBlock: MutableState<ContactSummary?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = null
        pendingTempBlock.value = c
    }

}
