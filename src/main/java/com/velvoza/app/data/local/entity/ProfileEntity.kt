/*
 * Synced profile record: only id and updatedAt are required, and every other field defaults to
 * null.
 */
package com.velvoza.app.data.local.entity

data class ProfileEntity(
    override val id: String,
    val username: String? = null,
    val displayName: String? = null,
    val notificationPrefs: String? = null,
    override val updatedAt: Long,
    override val deletedAt: Long? = null,
) : SyncEntity
