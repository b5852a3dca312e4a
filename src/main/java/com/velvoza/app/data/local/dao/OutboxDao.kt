package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.velvoza.app.data.local.entity.OutboxEntity
import kotlinx.coroutines.flow.Flow

/**
 * Rows leave the outbox only through [deleteById]; SENT rows stay in the table.
 */
@Dao
interface OutboxDao {
    /**
     * Ids are fresh UUIDs, so a plain insert never meets an existing key.
     */
    @Insert
    suspend fun insert(entry: OutboxEntity)

    /**
     * Oldest first, so entries reach the server in the order they were queued.
     */
    @Query("SELECT * FROM outbox WHERE status = 'PENDING' ORDER BY created_at ASC LIMIT :limit")
    suspend fun pending(limit: Int): List<OutboxEntity>

    @Query("SELECT COUNT(*) FROM outbox WHERE status = 'PENDING'")
    suspend fun countPending(): Int

    @Query("SELECT * FROM outbox WHERE status = 'FAILED' ORDER BY created_at ASC")
    fun observeFailed(): Flow<List<OutboxEntity>>

    @Query("UPDATE outbox SET status = 'SENT' WHERE id = :id")
    suspend fun markSent(id: String)

    @Query("UPDATE outbox SET status = 'FAILED' WHERE id = :id")
    suspend fun markFailed(id: String)

    /** The attempt count is kept. */
    @Query("UPDATE outbox SET status = 'PENDING' WHERE id = :id")
    suspend fun markPending(id: String)

    @Query("UPDATE outbox SET attempts = attempts + 1 WHERE id = :id")
    suspend fun bumpAttempt(id: String)

    @Query("DELETE FROM outbox WHERE id = :id")
    suspend fun deleteById(id: String)

    /**
     * Ids of one entity type that still have a PENDING or FAILED entry.
     */
    @Query("SELECT DISTINCT entity_id FROM outbox WHERE entity_type = :entityType AND status != 'SENT' AND entity_id IS NOT NULL")
    suspend fun unresolvedEntityIds(entityType: String): List<String>
}
