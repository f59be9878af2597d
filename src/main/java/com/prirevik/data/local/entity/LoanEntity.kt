/*
 * Room table of loans, each tied to one client row through clientId. The foreign key and the
 * indexes on uuid, userId, clientId and status govern how rows are inserted, deleted and queried,
 * while the money and schedule fields are stored as given.
 */
package com.prirevik.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * RESTRICT makes SQLite reject deleting a client whose id is still referenced by any loan row;
 * clientUuid is outside this constraint.
 */
@Entity(
    tableName = "loans",
    foreignKeys = [
        ForeignKey(
            entity = ClientEntity::class,
            parentColumns = ["id"],
            childColumns = ["clientId"],
            onDelete = ForeignKey.RESTRICT
        )
    ],
    indices = [Index(value = ["uuid"], unique = true), Index(value = ["userId"]), Index(value = ["clientId"]), Index(value = ["status"])]
)
/**
 * If built without arguments for them, the late-fee fields start disabled, with type "NONE" and
 * value 0.0, and totalPaid starts at 0.0.
 */
data class LoanEntity(
    @PrimaryKey
    val id: String,
    val userId: String,
    val uuid: String,
    val clientId: String,
    val clientUuid: String,
    val principalAmount: Double,
    val totalToCollect: Double,
    val totalPaid: Double = 0.0,
    val pendingAmount: Double,
    val estimatedProfit: Double,
    val paymentFrequency: String,
    val installmentCount: Int,
    val installmentAmount: Double,
    val startDate: Long,
    val endDate: Long,
    val status: String,
    val lateFeeEnabled: Boolean = false,
    val lateFeeGraceDays: Int = 0,
    val lateFeeType: String = "NONE",
    val lateFeeValue: Double = 0.0,
    val notes: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
