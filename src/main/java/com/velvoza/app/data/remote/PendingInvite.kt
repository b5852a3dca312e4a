package com.velvoza.app.data.remote

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Observable in-memory holder for pending invite tokens. */
object PendingInvite {
    /**
     * Compose state, so readers recompose on change; null means no pending token.
     */
    var token by mutableStateOf<String?>(null)

    var personalToken by mutableStateOf<String?>(null)
}
