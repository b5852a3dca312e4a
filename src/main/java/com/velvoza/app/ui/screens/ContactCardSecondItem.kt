/*
 * Composable that renders a ContactSummaryCard and turns the key-taking click callback into one
 * bound to summary.contactKey.
 */
package com.velvoza.app.ui.screens

import androidx.compose.runtime.Composable
import com.velvoza.app.data.ContactSummary

@Composable
private fun ContactCardSecondItem(
    summary: ContactSummary,
    onContactClick: (String) -> Unit
) {
    ContactSummaryCard(
        summary = summary,
        onContactClick = { onContactClick(summary.contactKey) }
    )
}
