/*
 * Immutable record tying one member to a group by groupId; id, updatedAt and deletedAt satisfy
 * SyncEntity.
 */
package com.velvoza.app.data.local.entity

/**
 * Only id, groupId and updatedAt must be passed; all other fields have defaults.
 */
data class GroupMemberEntity(
    override val id: String,
    val groupId: String,
    val friendId: String? = null,
    val profileId: String? = null,
    val displayName: String? = null,
    val removedAt: String? = null,
    val removalReason: String? = null,
    val archivedAt: String? = null,
    val muted: Boolean = false,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity
