/*
 * Collapse callback for a contact card: it clears the shared revealed id only when that id equals
 * this card's "c:" plus contactKey, so any other revealed card stays open.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

/**
 * 联系人列表 - Card、左滑恢复收起：若本卡为当前露出项则收起。
 */
internal class ContactCardHideAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (revealedCardId.value == "c:${c.contactKey}") {
            revealedCardId.value = null
        }
    }
}
