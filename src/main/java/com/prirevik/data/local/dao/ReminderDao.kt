/*
 * Stores collection reminders and lists them for one user, newest first by createdAt, as a Flow
 * that emits again when the reminders table changes. Reminders are looked up by uuid, and rows
 * with a nonzero syncStatus are offered for sync.
 */
package com.prirevik.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.prirevik.data.local.entity.ReminderEntity
import kotlinx.coroutines.flow.Flow

/**
 * DAO para recordatorios de cobro.
 */
@Dao
interface ReminderDao {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertReminder(reminder: ReminderEntity): Long

    @Update
    suspend fun updateReminder(reminder: ReminderEntity): Int

    @Query("SELECT * FROM reminders WHERE userId = :userId ORDER BY createdAt DESC")
    fun getReminders(userId: String): Flow<List<ReminderEntity>>

    @Query("SELECT * FROM reminders WHERE userId = :userId AND uuid = :uuid LIMIT 1")
    suspend fun getReminderByUuid(uuid: String, userId: String): ReminderEntity?

    @Query("SELECT COUNT(*) FROM reminders WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncCount(userId: String): Int

    @Query("SELECT * FROM reminders WHERE syncStatus != 0 AND userId = :userId")
    suspend fun getPendingSyncReminders(userId: String): List<ReminderEntity>

    /**
     * Takes rows with an empty userId, sets them to this user and syncStatus 1, and returns how
     * many changed; those rows then show up in getPendingSyncReminders.
     */
    @Query("UPDATE reminders SET userId = :userId, syncStatus = 1 WHERE userId = ''")
    suspend fun adoptOrphanReminders(userId: String): Int
}
