package com.velvoza.app.data.local.entity

/**
 * Fields shared by synced entities.
 */
interface SyncEntity {
    /**
     * Every implementing entity requires updatedAt at construction but defaults deletedAt to null.
     */
    val id: String
    val updatedAt: Long
    val deletedAt: Long?
}
