package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.GroupMemberEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupMemberDao {
    /** All active members of a group. */
    @Query("SELECT * FROM group_members WHERE group_id = :groupId AND deleted_at IS NULL ORDER BY created_at ASC")
    fun observeGroupMembers(groupId: String): Flow<List<GroupMemberEntity>>

    /** Reactive group member list (same query as [observeGroupMembers]). */
    @Query("SELECT * FROM group_members WHERE group_id = :groupId AND deleted_at IS NULL ORDER BY created_at ASC")
    fun observeActiveGroupMembers(groupId: String): Flow<List<GroupMemberEntity>>

    /**
     * Live members across every group, with no ORDER BY, so the order is unspecified.
     */
    @Query("SELECT * FROM group_members WHERE deleted_at IS NULL")
    fun observeAllMembers(): Flow<List<GroupMemberEntity>>

    /**
     * No deleted_at filter; a tombstoned member is still returned.
     */
    @Query("SELECT * FROM group_members WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): GroupMemberEntity?

    @Query("SELECT id FROM group_members WHERE group_id = :groupId AND deleted_at IS NULL")
    suspend fun activeIds(groupId: String): List<String>

    /**
     * Spans all groups, unlike activeIds(groupId).
     */
    @Query("SELECT id FROM group_members WHERE deleted_at IS NULL")
    suspend fun allActiveIds(): List<String>

    /**
     * REPLACE overwrites the whole row when the id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(member: GroupMemberEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(members: List<GroupMemberEntity>)

    /**
     * Soft delete: the row is kept, with deleted_at and updated_at set to ts.
     */
    @Query("UPDATE group_members SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)

    /**
     * Return the active group member row for a profile in a group,
     * or null if that profile is not a member of the group.
     */
    @Query(
        "SELECT * FROM group_members " +
        "WHERE group_id = :groupId AND profile_id = :profileId AND deleted_at IS NULL " +
        "LIMIT 1",
    )
    /**
     * If the pair has more than one live row, LIMIT 1 without ORDER BY picks an unspecified one.
     */
    suspend fun memberByProfile(groupId: String, profileId: String): GroupMemberEntity?
}
