/*
 * Declares the profile reads and writes: live Flows for a single profile and for all profiles that
 * are not soft-deleted, a one-shot lookup by id, and upserts for one row or a list.
 */
package com.velvoza.app.data.local.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import com.velvoza.app.data.local.entity.ProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ProfileDao {
    /**
     * No deleted_at filter; emits null while no row has this id.
     */
    @Query("SELECT * FROM profiles WHERE id = :id LIMIT 1")
    fun observeProfile(id: String): Flow<ProfileEntity?>

    /**
     * A row counts as live while deleted_at is NULL; there is no ORDER BY, so list order is not
     * guaranteed.
     */
    @Query("SELECT * FROM profiles WHERE deleted_at IS NULL")
    fun observeAllProfiles(): Flow<List<ProfileEntity>>

    /**
     * A one-shot read that, like observeProfile, also returns soft-deleted rows.
     */
    @Query("SELECT * FROM profiles WHERE id = :id LIMIT 1")
    suspend fun getById(id: String): ProfileEntity?

    @Upsert
    suspend fun upsert(profile: ProfileEntity)

    @Upsert
    suspend fun upsertAll(profiles: List<ProfileEntity>)
}
