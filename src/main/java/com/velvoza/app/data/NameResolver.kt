package com.velvoza.app.data

import com.velvoza.app.R

/**
 * Resolves the display name of a person.
 *
 * Resolution chain (first non-blank hit wins):
 *  1. The viewer's own profile → localized "You".
 *  2. The viewer has explicitly aliased this person (`viewerAlias`).
 *  3. The person is registered (`realDisplayName` then `realUsername`).
 *  4. The remembered name (`stickyName`).
 *  5. Fallback.
 */
fun resolveDisplayName(viewerId: String?, target: NameTarget): String {
    // Both ids must be non-null, so two missing ids never resolve to "You".
    if (viewerId != null && target.profileId != null && target.profileId == viewerId) {
        return AppContextHolder.context.getString(R.string.common_you)
    }
    target.viewerAlias?.takeIf { it.isNotBlank() }?.let { return it }
    // Real names are used only when profileId or linkedProfileId is set; blank values fall
    // through.
    if (target.isRegistered) {
        target.realDisplayName?.takeIf { it.isNotBlank() }?.let { return it }
        target.realUsername?.takeIf { it.isNotBlank() }?.let { return it }
    }
    target.stickyName?.takeIf { it.isNotBlank() }?.let { return it }
    return target.fallback
}
