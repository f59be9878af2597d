/*
 * Builds a new loan and its installment schedule from the given terms, then stores both through
 * one repository call. It normalizes the start date, derives the total and profit, generates
 * installments with LoanCalculator, stamps each record with the user id and PENDING_CREATE sync
 * status, and passes both to insertLoanWithInstallments.
 */
package com.prirevik.domain.usecase

import com.prirevik.core.utils.LoanCalculator
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.repository.LoanRepository
import com.prirevik.data.repository.roundMoney
import java.util.UUID

class CreateLoanUseCase(
    private val loanRepository: LoanRepository
) {
    suspend fun execute(
        userId: String,
        clientId: String,
        principalAmount: Double,
        installmentCount: Int,
        installmentAmount: Double,
        paymentFrequency: String,
        startDate: Long,
        lateFeeEnabled: Boolean,
        lateFeeGraceDays: Int,
        lateFeeType: String,
        lateFeeValue: Double,
        notes: String?
    ) {
        // One random UUID serves as both the loan's id and uuid and is the loan id passed to the
        // installment generator.
        val loanId = UUID.randomUUID().toString()
        val normalizedStartDate = LoanCalculator.startOfDay(startDate)
        // Total is count times amount passed through roundMoney, e.g. 10 × 55.5 = 555.0.
        val totalToCollect = roundMoney(installmentCount * installmentAmount)
        // Profit is not rounded again and is negative when the total is below the principal, e.g.
        // 555.0 − 500.0 = 55.0.
        val estimatedProfit = totalToCollect - principalAmount

        val installments = LoanCalculator.generateInstallments(
            loanId,
            installmentCount,
            installmentAmount,
            normalizedStartDate,
            paymentFrequency
        ).map { it.copy(userId = userId, syncStatus = SyncStatus.PENDING_CREATE) }

        // End date falls back to the start date when no installments exist; with late fees off,
        // type and value become NONE and 0.0 while grace days are kept.
        val loan = LoanEntity(
            id = loanId,
            userId = userId,
            uuid = loanId,
            clientId = clientId,
            clientUuid = clientId,
            principalAmount = principalAmount,
            totalToCollect = totalToCollect,
            pendingAmount = totalToCollect,
            estimatedProfit = estimatedProfit,
            paymentFrequency = paymentFrequency,
            installmentCount = installmentCount,
            installmentAmount = installmentAmount,
            startDate = normalizedStartDate,
            endDate = installments.lastOrNull()?.dueDate ?: normalizedStartDate,
            status = "ACTIVE",
            lateFeeEnabled = lateFeeEnabled,
            lateFeeGraceDays = lateFeeGraceDays,
            lateFeeType = if (lateFeeEnabled) lateFeeType else "NONE",
            lateFeeValue = if (lateFeeEnabled) lateFeeValue else 0.0,
            notes = notes,
            createdAt = System.currentTimeMillis(),
            updatedAt = System.currentTimeMillis(),
            syncStatus = SyncStatus.PENDING_CREATE
        )

        loanRepository.insertLoanWithInstallments(loan, installments)
    }
}
