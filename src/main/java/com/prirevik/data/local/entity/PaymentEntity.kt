/*
 * Defines the Room table of payments, each linked to a loan and a client by both id and uuid, with
 * an optional installment link and a sync state.
 */
package com.prirevik.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Indexes on the loan and client keys in both forms, and on syncStatus, let queries filter
 * payments by those columns without scanning the whole table.
 */
@Entity(
    tableName = "payments",
    indices = [Index("loanId"), Index("clientId"), Index("syncStatus"), Index("clientUuid"), Index("loanUuid")]
)
/**
 * Installment links may be null. deletedAt stays null unless set. New rows start as
 * PENDING_CREATE.
 */
data class PaymentEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val uuid: String,
    val loanId: String,
    @ColumnInfo(name = "loanUuid") val loanUuid: String,
    val clientId: String,
    @ColumnInfo(name = "clientUuid", defaultValue = "") val clientUuid: String,
    val installmentId: String?,
    val installmentUuid: String?,
    val amount: Double,
    val paymentMethod: String,
    val note: String?,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
