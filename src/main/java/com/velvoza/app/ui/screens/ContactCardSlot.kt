/*
 * Composable wrapper that draws a ContactSummaryCard and passes the summary's own contactKey to
 * onContactClick when clicked.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.Composable
import com.velvoza.app.data.ContactSummary

internal class ContactCardSlot(
    private val c: ContactSummary,
    private val onContactClick: (String) -> Unit
) {
    @Composable
    operator fun invoke() {
        ContactSummaryCard(c) { onContactClick(c.contactKey) }
    }

}
