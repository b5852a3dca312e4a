/*
 * Room access to groups: membership-scoped flows join group_members so that a profile sees only
 * groups it belongs to, split by the is_archived flag, while the unscoped queries cover every live
 * group. Writes replace whole rows, and tombstone marks a group deleted without touching its
 * member rows.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.velvoza.app.data.local.entity.GroupEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupDao {
    /**
     * Only groups that the given profile has a live group_members row in, each once, with the
     * most recently updated first.
     */
    @Query(
        "SELECT DISTINCT g.* FROM groups g " +
        "INNER JOIN group_members gm ON g.id = gm.group_id " +
        "WHERE gm.profile_id = :myProfileId AND gm.deleted_at IS NULL AND g.deleted_at IS NULL AND g.is_archived = 0 " +
        "ORDER BY g.updated_at DESC"
    )
    fun observeActiveGroups(myProfileId: String): Flow<List<GroupEntity>>

    @Query(
        "SELECT DISTINCT g.* FROM groups g " +
        "INNER JOIN group_members gm ON g.id = gm.group_id " +
        "WHERE gm.profile_id = :myProfileId AND gm.deleted_at IS NULL AND g.deleted_at IS NULL AND g.is_archived = 1 " +
        "ORDER BY g.updated_at DESC"
    )
    /**
     * Same membership join as the active query, but only rows with is_archived = 1; a group leaves
     * both lists once it or the profile's member row is tombstoned.
     */
    fun observeArchivedGroups(myProfileId: String): Flow<List<GroupEntity>>

    /**
     * Not limited by membership or archive state, so archived groups appear here too.
     */
    @Query("SELECT * FROM groups WHERE deleted_at IS NULL ORDER BY updated_at DESC")
    fun observeAllGroups(): Flow<List<GroupEntity>>

    @Query("SELECT * FROM groups WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): GroupEntity?

    @Query("SELECT id FROM groups WHERE deleted_at IS NULL")
    suspend fun activeIds(): List<String>

    /**
     * Emits ids only, and re-emits on any change to the groups table, even one that leaves the id
     * set unchanged.
     */
    @Query("SELECT id FROM groups WHERE deleted_at IS NULL")
    fun observeGroupIds(): Flow<List<String>>

    @Query("SELECT * FROM groups WHERE id = :id LIMIT 1")
    fun observeGroupById(id: String): Flow<GroupEntity?>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsert(group: GroupEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertAll(groups: List<GroupEntity>)

    /**
     * Group member rows keep deleted_at NULL, so the membership joins then hide the group through
     * g.deleted_at alone.
     */
    @Query("UPDATE groups SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
