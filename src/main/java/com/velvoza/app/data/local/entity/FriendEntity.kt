/*
 * Holds one owner's friend record as an immutable value that fills SyncEntity's id, updatedAt and
 * deletedAt.
 */
package com.velvoza.app.data.local.entity

/**
 * Callers must give id, ownerId, name, status and updatedAt; every other field has a default.
 */
data class FriendEntity(
    override val id: String,
    val ownerId: String,
    val name: String,
    val alias: String? = null,
    val email: String? = null,
    val relationship: String? = null,
    val status: String,
    val linkedProfileId: String? = null,
    val sourceMemberId: String? = null,
    val archived: Boolean = false,
    override val updatedAt: Long,
    override val deletedAt: Long? = null
) : SyncEntity
