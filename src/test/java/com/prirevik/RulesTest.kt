/*
 * Checks the late-fee and due-date rules by passing hand-built loans, one installment due 10
 * January 2025 with 1200 pending, and chosen instants to LateFeeCalculator and
 * LoanCalculator.generateDueDates. Every instant comes from date(), which reads the JVM default
 * time zone. inZone swaps that zone around a block and restores it afterwards.
 */
package com.prirevik

import com.prirevik.core.finance.LateFeeCalculator
import com.prirevik.core.utils.LoanCalculator
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test

/** Late-fee and due-date rules the collections and payment jobs (J10, J13, J14) rest on. */
class RulesTest {
    /**
     * Gives midnight (or hour h) in the default zone. clear() drops leftover fields such as
     * milliseconds, and m - 1 gives Calendar its zero-based month.
     */
    private fun date(y: Int, m: Int, d: Int, h: Int = 0) =
        Calendar.getInstance().apply { clear(); set(y, m - 1, d, h, 0) }.timeInMillis

    private fun loan(type: String, value: Double, grace: Int, enabled: Boolean = true) = LoanEntity(
        id = "l", userId = "u", uuid = "l", clientId = "c", clientUuid = "c", principalAmount = 1000.0,
        totalToCollect = 1200.0, pendingAmount = 1200.0, estimatedProfit = 200.0, paymentFrequency = "MONTHLY",
        installmentCount = 1, installmentAmount = 1200.0, startDate = 0, endDate = 0, status = "ACTIVE",
        lateFeeEnabled = enabled, lateFeeGraceDays = grace, lateFeeType = type, lateFeeValue = value,
        notes = null, createdAt = 0, updatedAt = 0
    )

    private val installment = InstallmentEntity(
        id = "i", userId = "u", uuid = "i", loanId = "l", loanUuid = "l", installmentNumber = 1,
        dueDate = date(2025, 1, 10), amount = 1200.0, pendingAmount = 1200.0, status = "PENDING",
        createdAt = 0, updatedAt = 0
    )

    private fun fee(loan: LoanEntity, now: Long) = LateFeeCalculator.calculate(loan, installment, now)

    @Test
    fun lateFeeStartsAfterGraceDaysAsPercentOfPendingOrFixedOnce() {
        val percent = loan("PERCENT", 5.0, grace = 3)
        assertEquals(0.0, fee(percent, date(2025, 1, 13, 23)).amount, 0.0)
        // Four days after the due date is one past the three grace days, so 5% of the 1200 pending
        // gives 60.
        assertEquals(60.0, fee(percent, date(2025, 1, 14, 1)).amount, 0.0)
        assertEquals(4, fee(percent, date(2025, 1, 14, 1)).daysLate)
        // A FIXED fee is the value itself, not multiplied by the many days late.
        assertEquals(150.0, fee(loan("FIXED", 150.0, grace = 0), date(2025, 3, 1)).amount, 0.0)
        assertEquals(0.0, fee(loan("FIXED", 150.0, grace = 0, enabled = false), date(2025, 3, 1)).amount, 0.0)
    }

    @Test
    fun daysLateCountCalendarDaysAcrossDaylightSaving() = inZone("America/New_York") {
        // Re-dated inside the zone block, because the shared installment's due date was computed
        // in the original zone.
        val due = installment.copy(dueDate = date(2025, 3, 5))
        // 5 to 13 March crosses New York's switch to summer time on 9 March, a 23-hour day. Eight
        // calendar days exceed the seven of grace.
        val result = LateFeeCalculator.calculate(loan("FIXED", 100.0, grace = 7), due, date(2025, 3, 13, 9))
        assertEquals(8, result.daysLate)
        assertEquals(100.0, result.amount, 0.0)
    }

    @Test
    fun monthlyDueDatesBuildOnEachOtherFromMonthEndsAndBiweeklyStepsFifteenDays() {
        assertEquals(
            listOf(date(2024, 2, 29), date(2024, 3, 29), date(2024, 4, 29), date(2024, 5, 29)),
            LoanCalculator.generateDueDates(4, date(2024, 1, 31, 15), "MONTHLY")
        )
        assertEquals(
            listOf(date(2025, 1, 16), date(2025, 1, 31), date(2025, 2, 15)),
            LoanCalculator.generateDueDates(3, date(2025, 1, 1), "BIWEEKLY")
        )
    }

    private fun inZone(id: String, block: () -> Unit) {
        val saved = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(id))
        try { block() } finally { TimeZone.setDefault(saved) }
    }
}
