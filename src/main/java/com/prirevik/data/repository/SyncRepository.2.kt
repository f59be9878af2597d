package com.prirevik.data.repository

import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.PaymentEntity
import com.prirevik.data.local.entity.ReminderEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.remote.dto.ClientSyncDto
import com.prirevik.data.remote.dto.InstallmentSyncDto
import com.prirevik.data.remote.dto.LoanSyncDto
import com.prirevik.data.remote.dto.PaymentSyncDto
import com.prirevik.data.remote.dto.ReminderSyncDto
import com.prirevik.data.remote.dto.SettingsSyncDto

/**
 * Arguments are positional, so their order must match the constructor declaration; same-typed
 * neighbours such as createdAt, updatedAt and deletedAt would still compile if swapped.
 */
private fun ClientEntity.toSyncDto() = ClientSyncDto(id, userId, uuid, name, phone, address, documentId, reference, notes, isActive, createdAt, updatedAt, deletedAt, syncStatus.name)
/**
 * Ownership comes from currentUserId, not the server's userId, so pulled rows always belong to the
 * signed-in user.
 */
private fun ClientSyncDto.toEntity(currentUserId: String) = ClientEntity(id, currentUserId, uuid, name, phone, address, documentId, reference, notes, isActive, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
/**
 * Status travels as the enum name, which toSyncStatus parses back on pull.
 */
private fun LoanEntity.toSyncDto() = LoanSyncDto(id, userId, uuid, clientId, clientUuid, principalAmount, totalToCollect, totalPaid, pendingAmount, estimatedProfit, paymentFrequency, installmentCount, installmentAmount, startDate, endDate, status, lateFeeEnabled, lateFeeGraceDays, lateFeeType, lateFeeValue, notes, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun LoanSyncDto.toEntity(currentUserId: String) = LoanEntity(id, currentUserId, uuid, clientId, clientUuid, principalAmount, totalToCollect, totalPaid, pendingAmount, estimatedProfit, paymentFrequency, installmentCount, installmentAmount, startDate, endDate, status, lateFeeEnabled, lateFeeGraceDays, lateFeeType, lateFeeValue, notes, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun InstallmentEntity.toSyncDto() = InstallmentSyncDto(id, userId, uuid, loanId, loanUuid, installmentNumber, dueDate, amount, paidAmount, pendingAmount, status, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun InstallmentSyncDto.toEntity(currentUserId: String) = InstallmentEntity(id, currentUserId, uuid, loanId, loanUuid, installmentNumber, dueDate, amount, paidAmount, pendingAmount, status, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun PaymentEntity.toSyncDto() = PaymentSyncDto(id, userId, uuid, loanId, loanUuid, clientId, clientUuid, installmentId, installmentUuid, amount, paymentMethod, note, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun PaymentSyncDto.toEntity(currentUserId: String) = PaymentEntity(id, currentUserId, uuid, loanId, loanUuid, clientId, clientUuid, installmentId, installmentUuid, amount, paymentMethod, note, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun ReminderEntity.toSyncDto() = ReminderSyncDto(id, userId, uuid, clientId, clientUuid, loanId, loanUuid, title, message, remindAt, isDone, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun ReminderSyncDto.toEntity(currentUserId: String) = ReminderEntity(id, currentUserId, uuid, clientId, clientUuid, loanId, loanUuid, title, message, remindAt, isDone, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())
private fun LenderSettingsEntity.toSyncDto() = SettingsSyncDto(id, userId, uuid, lenderName, phone, currencyCode, createdAt, updatedAt, deletedAt, syncStatus.name)
private fun SettingsSyncDto.toEntity(currentUserId: String) = LenderSettingsEntity(id, currentUserId, uuid, lenderName, phone, currencyCode, createdAt, updatedAt, deletedAt, syncStatus.toSyncStatus())

// Unknown status names from the server fall back to SYNCED.
private fun String.toSyncStatus(): SyncStatus = runCatching { SyncStatus.valueOf(this) }.getOrDefault(SyncStatus.SYNCED)
/**
 * Scales to cents, rounds, then scales back: 10.456 becomes 1045.6, then 1046, then 10.46. Ties go
 * to the even integer, so 0.125 gives 12.5, then 12, then 0.12.
 */
internal fun roundMoney(value: Double) = kotlin.math.round(value * 100.0) / 100.0
