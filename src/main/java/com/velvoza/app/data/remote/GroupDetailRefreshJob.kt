/*
 * Builds a suspend handler that ignores the incoming action and refreshes one group's detail,
 * swallowing any refresh failure so the caller never sees it.
 */
package com.velvoza.app.data.remote

import io.github.jan.supabase.realtime.PostgresAction
import kotlinx.coroutines.CoroutineScope

internal object GroupDetailRefreshJob {
    operator fun invoke(
        scope: CoroutineScope,
        groupId: String,
    ): suspend (PostgresAction) -> Unit = { _: PostgresAction ->
        scope.runCatching { SupabaseGroupRepository.refreshGroupDetail(groupId) }
        Unit
    }
}
