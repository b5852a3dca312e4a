/*
 * Room access to the friends table: the Flow queries re-emit whenever the table changes, writes
 * replace whole rows, and deletion is soft, setting deleted_at so that reads testing deleted_at IS
 * NULL drop the row.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.FriendEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FriendDao {
    /**
     * Returns archived and unarchived rows alike, oldest first; observeAllFriends below is the
     * query that leaves archived rows out.
     */
    @Query("SELECT * FROM friends WHERE deleted_at IS NULL ORDER BY created_at ASC")
    fun observeActiveFriends(): Flow<List<FriendEntity>>

    @Query("SELECT * FROM friends WHERE deleted_at IS NULL AND is_archived = 1 ORDER BY created_at DESC")
    fun observeArchivedFriends(): Flow<List<FriendEntity>>

    @Query("SELECT * FROM friends WHERE deleted_at IS NULL AND is_archived = 0 ORDER BY created_at ASC")
    fun observeAllFriends(): Flow<List<FriendEntity>>

    @Query("SELECT * FROM friends WHERE id = :id LIMIT 1")
    fun observeFriend(id: String): Flow<FriendEntity?>

    /**
     * Matches on id only, so a tombstoned friend is still returned.
     */
    @Query("SELECT * FROM friends WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): FriendEntity?

    @Query("SELECT id FROM friends WHERE deleted_at IS NULL")
    suspend fun activeIdsForOwner(ownerId: String): List<String>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(friend: FriendEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(friends: List<FriendEntity>)

    /**
     * Stamps one ts into both columns; an unknown id updates no row and raises no error.
     */
    @Query("UPDATE friends SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
