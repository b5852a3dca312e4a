/*
 * Room access to group_transactions: per-group and global flows list live rows newest first, and
 * id queries serve single-group or all-group lookups. Writes replace whole rows, and deletion sets
 * deleted_at and updated_at to one timestamp.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.GroupTransactionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupTransactionDao {
    /**
     * Only one group's live rows, newest created_at first; an unknown group emits an empty list.
     */
    @Query("SELECT * FROM group_transactions WHERE group_id = :groupId AND deleted_at IS NULL ORDER BY created_at DESC")
    fun observeGroupTransactions(groupId: String): Flow<List<GroupTransactionEntity>>

    @Query("SELECT * FROM group_transactions WHERE deleted_at IS NULL ORDER BY created_at DESC")
    fun observeAllTransactions(): Flow<List<GroupTransactionEntity>>

    /**
     * Matches on id alone, so tombstoned rows are returned as well.
     */
    @Query("SELECT * FROM group_transactions WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): GroupTransactionEntity?

    /**
     * Every active transaction id, across all groups.
     */
    @Query("SELECT id FROM group_transactions WHERE deleted_at IS NULL")
    suspend fun allActiveIds(): List<String>

    /**
     * Active transaction ids belonging to a single group.
     */
    @Query("SELECT id FROM group_transactions WHERE group_id = :groupId AND deleted_at IS NULL")
    suspend fun activeIds(groupId: String): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(transaction: GroupTransactionEntity)

    /**
     * REPLACE deletes a row whose key conflicts and inserts the new one, taking every column from
     * the entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(transactions: List<GroupTransactionEntity>)

    /**
     * Updates at most the row with this id; a missing id changes nothing and is not reported.
     */
    @Query("UPDATE group_transactions SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
