/*
 * Room access to participant shares of group transactions: flows per transaction, per group via a
 * join, or overall. Writes use @Upsert and deletion only stamps timestamps.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velvoza.app.data.local.entity.GroupTransactionParticipantEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface GroupTransactionParticipantDao {
    @Query("SELECT * FROM group_transaction_participants WHERE transaction_id = :transactionId AND deleted_at IS NULL")
    fun observeParticipants(transactionId: String): Flow<List<GroupTransactionParticipantEntity>>

    /**
     * The join hides participants of a tombstoned transaction even while their own rows stay live,
     * and a participant whose transaction row is absent drops out entirely.
     */
    @Query(
        "SELECT p.* FROM group_transaction_participants p " +
            "JOIN group_transactions t ON p.transaction_id = t.id " +
            "WHERE t.group_id = :groupId AND t.deleted_at IS NULL AND p.deleted_at IS NULL",
    )
    fun observeParticipantsForGroup(groupId: String): Flow<List<GroupTransactionParticipantEntity>>

    @Query("SELECT * FROM group_transaction_participants WHERE deleted_at IS NULL")
    fun observeAllParticipants(): Flow<List<GroupTransactionParticipantEntity>>

    /**
     * The named :id binds id; deleted_at is not checked.
     */
    @Query("SELECT * FROM group_transaction_participants WHERE id = :id")
    suspend fun getById(id: String): GroupTransactionParticipantEntity?

    @Query("SELECT id FROM group_transaction_participants WHERE transaction_id = :transactionId AND deleted_at IS NULL")
    suspend fun activeIds(transactionId: String): List<String>

    @Upsert
    suspend fun upsert(participant: GroupTransactionParticipantEntity)

    @Upsert
    suspend fun upsertAll(participants: List<GroupTransactionParticipantEntity>)

    @Query("UPDATE group_transaction_participants SET deleted_at = :ts, updated_at = :ts WHERE id = :id")
    suspend fun tombstone(id: String, ts: Long)
}
