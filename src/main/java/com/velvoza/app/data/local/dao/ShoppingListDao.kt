package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velvoza.app.data.local.entity.ShoppingListEntity
import kotlinx.coroutines.flow.Flow

/** A live list and the group expense it was converted into. */
data class ShoppingListTxLink(
    val listId: String,
    val transactionId: String,
)

@Dao
interface ShoppingListDao {
    /** Newest first; tombstoned lists are excluded. */
    @Query("SELECT * FROM shopping_lists WHERE group_id = :groupId AND deleted_at IS NULL ORDER BY created_at DESC")
    fun observeActiveLists(groupId: String): Flow<List<ShoppingListEntity>>

    /** Emits null once the list is tombstoned. */
    @Query("SELECT * FROM shopping_lists WHERE id = :listId AND deleted_at IS NULL LIMIT 1")
    fun observeList(listId: String): Flow<ShoppingListEntity?>

    @Query("SELECT id AS listId, transaction_id AS transactionId FROM shopping_lists WHERE group_id = :groupId AND transaction_id IS NOT NULL AND deleted_at IS NULL")
    fun observeTransactionLinks(groupId: String): Flow<List<ShoppingListTxLink>>

    /** No deleted_at filter; a tombstoned list is still returned. */
    @Query("SELECT * FROM shopping_lists WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): ShoppingListEntity?

    @Query("SELECT id FROM shopping_lists WHERE group_id = :groupId AND deleted_at IS NULL")
    suspend fun activeIds(groupId: String): List<String>

    @Query("SELECT id FROM shopping_lists WHERE deleted_at IS NULL")
    suspend fun allActiveIds(): List<String>

    @Upsert
    suspend fun upsert(list: ShoppingListEntity)

    @Upsert
    suspend fun upsertAll(lists: List<ShoppingListEntity>)

    /** Soft delete; the list's members and items are left untouched. */
    @Query("UPDATE shopping_lists SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
