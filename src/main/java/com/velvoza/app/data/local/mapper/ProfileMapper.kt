package com.velvoza.app.data.local.mapper

import com.velvoza.app.data.OwnProfile
import com.velvoza.app.data.local.entity.ProfileEntity
import com.velvoza.app.data.remote.ProfileRow

/**
 * notificationPrefs is stored as its toString() text, and updatedAt is the local fetch time.
 */
internal fun ProfileRow.toEntity(fetchedAt: Long) = ProfileEntity(
    id = id,
    username = username,
    displayName = displayName,
    notificationPrefs = notificationPrefs?.toString(),
    updatedAt = fetchedAt
)

/**
 * Only id, username and displayName are carried over. Stored notification prefs are not.
 */
fun ProfileEntity.toOwnProfile() = OwnProfile(
    id = id,
    username = username,
    displayName = displayName
)
