/*
 * Stores lender settings rows per user. Readers watch a single current row through getSettings
 * rather than a list. Lookups by uuid or id, the pending-sync queries and adoptOrphanSettings work
 * as they do for the other tables.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.LenderSettingsEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SettingsDao {
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSettings(settings: LenderSettingsEntity): Long

    @Update
    suspend fun updateSettings(settings: LenderSettingsEntity): Int

    /**
     * Even if a user has several rows, ORDER BY id DESC LIMIT 1 emits only the one that sorts last
     * by id, and the Flow emits null when the user has no settings row.
     */
    @Query("SELECT * FROM lender_settings WHERE userId = :userId ORDER BY id DESC LIMIT 1")
    fun getSettings(userId: String): Flow<LenderSettingsEntity?>

    @Query("SELECT * FROM lender_settings WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    suspend fun getSettingsByUuid(uuid: String, userId: String): LenderSettingsEntity?

    @Query("SELECT * FROM lender_settings WHERE userId = :userId AND id = :id LIMIT 1")
    suspend fun getSettingsById(id: String, userId: String): LenderSettingsEntity?

    @Query("SELECT COUNT(*) FROM lender_settings WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncCount(userId: String): Int

    @Query("SELECT * FROM lender_settings WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncSettings(userId: String): List<LenderSettingsEntity>

    @Query("UPDATE lender_settings SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    suspend fun adoptOrphanSettings(userId: String): Int
}
