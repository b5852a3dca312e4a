/*
 * Room access to friend_transactions: live rows stream newest first per friend or overall, lookups
 * go by id, writes replace whole rows, and deletion only sets timestamps.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.FriendTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FriendTransactionDao {
    /**
     * Scoped to one friend; an id with no rows emits an empty list rather than failing.
     */
    @Query("SELECT * FROM friend_transactions WHERE friend_id = :friendId AND deleted_at IS NULL ORDER BY created_at DESC")
    fun observeFriendTransactions(friendId: String): Flow<List<FriendTransactionEntity>>

    @Query("SELECT * FROM friend_transactions WHERE deleted_at IS NULL ORDER BY created_at DESC")
    fun observeAllTransactions(): Flow<List<FriendTransactionEntity>>

    /**
     * No deleted_at test here, so a tombstoned transaction is still found.
     */
    @Query("SELECT * FROM friend_transactions WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): FriendTransactionEntity?

    @Query("SELECT id FROM friend_transactions WHERE owner_id = :ownerId AND deleted_at IS NULL")
    suspend fun activeIdsForOwner(ownerId: String): List<String>

    /**
     * REPLACE drops any conflicting row and inserts the new one, so every column comes from the
     * passed entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(transaction: FriendTransactionEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(transactions: List<FriendTransactionEntity>)

    @Query("UPDATE friend_transactions SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
