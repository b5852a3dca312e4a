/*
 * Writes this card's "c:"-prefixed contactKey into revealedCardId, the state that all cards share
 * to track which one is revealed.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

/**
 * 联系人列表 - Card、左滑露出操作按钮：设本卡为当前露出项；其余项收起。
 */
internal class ContactCardRevealAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = "c:" + c.contactKey
    }

}
