/*
 * Builds a loan's payment schedule. Due dates step forward from a start date by the chosen
 * frequency, and each date becomes a pending installment for the full amount. generateDueDates
 * keeps one Calendar through the whole loop, so each date builds on the one before it, and both
 * nextDueDate and generateInstallments go through it. All dates are midnights in the device's
 * default time zone.
 */
package com.prirevik.core.utils

import com.prirevik.data.local.entity.InstallmentEntity
import java.util.Calendar

object LoanCalculator {

    fun generateDueDates(
        count: Int,
        startDate: Long,
        frequency: String,
    ): List<Long> {
        if (count <= 0) return emptyList()

        val calendar = Calendar.getInstance()
        // The start date is not a due date itself; the first due date is one period after it.
        calendar.timeInMillis = startOfDay(startDate)

        return (1..count).map {
            advanceByFrequency(calendar, frequency)
            // The calendar advances step by step and never restarts from the start date. Month
            // steps keep the clamped day: starting Jan 31 gives Feb 28 in a non-leap year and then
            // Mar 28.
            startOfDay(calendar.timeInMillis)
        }
    }

    fun nextDueDate(
        startDate: Long,
        frequency: String,
    ): Long {
        return generateDueDates(
            count = 1,
            startDate = startDate,
            frequency = frequency,
        ).firstOrNull() ?: startOfDay(startDate)
    }

    fun startOfDay(timestamp: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    fun generateInstallments(
        loanId: String,
        count: Int,
        amount: Double,
        startDate: Long,
        frequency: String,
    ): List<InstallmentEntity> {
        // One timestamp is shared as createdAt and updatedAt by every installment in the batch.
        val now = System.currentTimeMillis()
        return generateDueDates(
            count = count,
            startDate = startDate,
            frequency = frequency,
        ).mapIndexed { index, dueDate ->
            InstallmentEntity(
                id = "${loanId}_${index + 1}",
                userId = "",
                uuid = "${loanId}_${index + 1}",
                loanId = loanId,
                loanUuid = loanId,
                installmentNumber = index + 1,
                dueDate = dueDate,
                amount = amount,
                paidAmount = 0.0,
                pendingAmount = amount,
                status = "PENDING",
                createdAt = now,
                updatedAt = now,
            )
        }
    }

    private fun advanceByFrequency(calendar: Calendar, frequency: String) {
        // Matching here is case-sensitive. BIWEEKLY adds 15 days, and any unrecognised frequency
        // steps one day.
        when (frequency) {
            "DAILY" -> calendar.add(Calendar.DAY_OF_YEAR, 1)
            "WEEKLY" -> calendar.add(Calendar.WEEK_OF_YEAR, 1)
            "BIWEEKLY" -> calendar.add(Calendar.DAY_OF_YEAR, 15)
            "MONTHLY" -> calendar.add(Calendar.MONTH, 1)
            else -> calendar.add(Calendar.DAY_OF_YEAR, 1)
        }
    }
}
