/*
 * Room access to per-owner notifications: flows list live rows, markRead and tombstone change
 * single rows by id, and writes replace whole rows.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.NotificationEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface NotificationDao {
    /**
     * One owner's live notifications, newest first; read and unread rows alike.
     */
    @Query("SELECT * FROM notifications WHERE owner_id = :ownerId AND deleted_at IS NULL ORDER BY created_at DESC")
    fun observeForOwner(ownerId: String): Flow<List<NotificationEntity>>
    
    // All non-deleted notifications
    @Query("SELECT * FROM notifications WHERE deleted_at IS NULL")
    fun observeAll(): Flow<List<NotificationEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(notification: NotificationEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(notifications: List<NotificationEntity>)

    /**
     * Sets is_read without checking deleted_at, so it also stamps a tombstoned row, and an unknown
     * id changes nothing.
     */
    @Query("UPDATE notifications SET is_read = 1, updated_at = :ts WHERE id = :id")
    suspend fun markRead(id: String, ts: Long)

    @Query("UPDATE notifications SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)

    /**
     * No deleted_at test, so a tombstoned notification is still returned.
     */
    @Query("SELECT * FROM notifications WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): NotificationEntity?

    @Query("SELECT id FROM notifications WHERE owner_id = :ownerId AND deleted_at IS NULL")
    suspend fun activeIdsForOwner(ownerId: String): List<String>
}
