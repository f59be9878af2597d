/*
 * Defines the Room table of reminders, each with a title and a due time, optionally linked to a
 * client and a loan, and tracked for sync.
 */
package com.prirevik.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Because the uuid index is unique, no two rows can share a uuid. remindAt is indexed so queries
 * can filter or order by due time.
 */
@Entity(
    tableName = "reminders",
    indices = [Index("uuid", unique = true), Index("userId"), Index("remindAt"), Index("syncStatus")]
)
/**
 * Client and loan links may be null. isDone starts false and syncStatus starts as PENDING_CREATE.
 */
data class ReminderEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val uuid: String,
    val clientId: String?,
    @ColumnInfo(name = "clientUuid") val clientUuid: String?,
    val loanId: String?,
    @ColumnInfo(name = "loanUuid") val loanUuid: String?,
    val title: String,
    val message: String?,
    val remindAt: Long,
    val isDone: Boolean = false,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
