package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velvoza.app.data.local.entity.ShoppingListMemberEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ShoppingListMemberDao {
    /** Members of every live list of the group. */
    @Query(
        "SELECT m.* FROM shopping_list_members m " +
            "JOIN shopping_lists l ON m.list_id = l.id " +
            "WHERE l.group_id = :groupId AND l.deleted_at IS NULL AND m.deleted_at IS NULL",
    )
    fun observeMembersForGroup(groupId: String): Flow<List<ShoppingListMemberEntity>>

    @Query("SELECT * FROM shopping_list_members WHERE list_id = :listId AND deleted_at IS NULL")
    fun observeMembersForList(listId: String): Flow<List<ShoppingListMemberEntity>>

    @Query("SELECT id FROM shopping_list_members WHERE list_id = :listId AND deleted_at IS NULL")
    suspend fun activeIds(listId: String): List<String>

    @Query("SELECT id FROM shopping_list_members WHERE deleted_at IS NULL")
    suspend fun allActiveIds(): List<String>

    @Upsert
    suspend fun upsert(member: ShoppingListMemberEntity)

    @Upsert
    suspend fun upsertAll(members: List<ShoppingListMemberEntity>)

    @Query("UPDATE shopping_list_members SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
