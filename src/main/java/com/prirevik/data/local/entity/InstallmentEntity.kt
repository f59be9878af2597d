/*
 * Defines the Room row for one installment of a loan, tied to its parent by loanUuid rather than
 * loanId. Each row keeps amount, paidAmount and pendingAmount as separate columns alongside a
 * free-form status string and the same sync fields as the other entities.
 */
package com.prirevik.data.local.entity

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a loan row deletes its installments through CASCADE; indexing loanUuid keeps that child
 * lookup from scanning the whole table.
 */
@Entity(
    tableName = "installments",
    foreignKeys = [
        ForeignKey(entity = LoanEntity::class, parentColumns = ["uuid"], childColumns = ["loanUuid"], onDelete = ForeignKey.CASCADE)
    ],
    indices = [Index("uuid", unique = true), Index("userId"), Index("loanId"), Index("loanUuid")]
)
/**
 * paidAmount defaults to 0.0 but pendingAmount has no default, so each new installment must be
 * given it explicitly.
 */
data class InstallmentEntity(
    @PrimaryKey val id: String,
    val userId: String,
    val uuid: String,
    val loanId: String,
    val loanUuid: String,
    val installmentNumber: Int,
    val dueDate: Long,
    val amount: Double,
    val paidAmount: Double = 0.0,
    val pendingAmount: Double,
    val status: String,
    val createdAt: Long,
    val updatedAt: Long,
    val deletedAt: Long? = null,
    val syncStatus: SyncStatus = SyncStatus.PENDING_CREATE
)
