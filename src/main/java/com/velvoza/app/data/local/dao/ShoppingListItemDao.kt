/*
 * Declares the queries and writes on shopping_list_items, where tombstone marks rows deleted and
 * every read except getById skips tombstoned items.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velvoza.app.data.local.entity.ShoppingListItemEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ShoppingListItemDao {
    /** Items of every live list of the group, oldest first. */
    @Query(
        "SELECT i.* FROM shopping_list_items i " +
            "JOIN shopping_lists l ON i.list_id = l.id " +
            "WHERE l.group_id = :groupId AND l.deleted_at IS NULL AND i.deleted_at IS NULL " +
            "ORDER BY i.created_at ASC",
    )
    fun observeItemsForGroup(groupId: String): Flow<List<ShoppingListItemEntity>>

    /**
     * Live items of one list, oldest first. There is no join, so a tombstoned parent list does not
     * hide them.
     */
    @Query("SELECT * FROM shopping_list_items WHERE list_id = :listId AND deleted_at IS NULL ORDER BY created_at ASC")
    fun observeItemsForList(listId: String): Flow<List<ShoppingListItemEntity>>

    /** No deleted_at filter; a tombstoned item is still returned. */
    @Query("SELECT * FROM shopping_list_items WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): ShoppingListItemEntity?

    @Query("SELECT id FROM shopping_list_items WHERE list_id = :listId AND deleted_at IS NULL")
    suspend fun activeIds(listId: String): List<String>

    /**
     * Ids of live items across all lists, including lists that are tombstoned.
     */
    @Query("SELECT id FROM shopping_list_items WHERE deleted_at IS NULL")
    suspend fun allActiveIds(): List<String>

    /**
     * Inserts the item, or updates the row with the same id.
     */
    @Upsert
    suspend fun upsert(item: ShoppingListItemEntity)

    @Upsert
    suspend fun upsertAll(items: List<ShoppingListItemEntity>)

    /**
     * Stamps both timestamps with the same ts, and the row stays in the table.
     */
    @Query("UPDATE shopping_list_items SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
