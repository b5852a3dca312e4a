/*
 * When run with a friends list, asks the given producer scope to emit contact summaries through
 * emitContactSummaries.
 */
package com.velvoza.app.data.remote

import com.velvoza.app.data.ContactSummary
import com.velvoza.app.data.Friend
import kotlinx.coroutines.channels.ProducerScope

internal suspend fun friendsJob(
    scope: ProducerScope<List<ContactSummary>>,
    friends: List<Friend>,
) {
    scope.emitContactSummaries()
}
