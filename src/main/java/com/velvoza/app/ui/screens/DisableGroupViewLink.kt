package com.velvoza.app.ui.screens

import com.velvoza.app.data.remote.GroupViewLink
import com.velvoza.app.data.remote.SupabaseGroupRepository

internal suspend fun disableGroupViewLink(
    groupId: String,
    link: androidx.compose.runtime.MutableState<GroupViewLink?>,
    busy: androidx.compose.runtime.MutableState<Boolean>,
) {
    // The link is marked disabled locally only once the remote call has succeeded.
    runCatching { SupabaseGroupRepository.disableGroupViewLink(groupId) }
        .onSuccess { link.value = link.value?.copy(enabled = false) }
    // Busy is cleared whether the call succeeded or failed, so the control becomes usable again
    // either way.
    busy.value = false
}
