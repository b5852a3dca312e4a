package com.velvoza.app.ui.screens

import androidx.compose.runtime.Composable
import com.velvoza.app.data.Friend

internal class ArchivedCardSlot(
    private val f: Friend,
    private val onContactClick: (String) -> Unit,
    private val contactKey: String
) {
    @Composable
    operator fun invoke() {
        // A click passes the contactKey given by the caller, not a value derived from f.
        ArchivedContactCard(f) { onContactClick(contactKey) }
    }

}
