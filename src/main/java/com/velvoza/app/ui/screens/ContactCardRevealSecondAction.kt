/*
 * Reveal callback for a contact card: it writes "c:" plus contactKey into the shared state, which
 * holds one id, so it replaces whichever card was revealed before.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.MutableState
import com.velvoza.app.data.ContactSummary

/**
 * 联系人列表 - Card、左滑露出操作按钮：设本卡为当前露出项；其余项收起。
 */
internal class ContactCardRevealSecondAction(
    private val c: ContactSummary,
    private val revealedCardId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        revealedCardId.value = "c:${c.contactKey}"
    }
}
