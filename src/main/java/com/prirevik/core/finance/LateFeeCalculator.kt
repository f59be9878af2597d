/*
 * Works out the late fee owed on one installment from its loan's late-fee policy, adds those fees
 * up across a loan's installments, and writes the policy as a short Spanish sentence. calculate
 * moves both the due date and the current time to local midnight and counts whole days between
 * them. It charges only after the grace days have passed, either a percentage of the amount still
 * pending or a fixed sum. totalForLoan passes one shared `now` to every calculate call, so all
 * installments are judged against the same instant.
 */
package com.prirevik.core.finance

import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import java.util.Calendar
import java.util.Locale

object LateFeeCalculator {
    private const val MILLIS_PER_DAY = 24L * 60L * 60L * 1000L

    fun calculate(
        loan: LoanEntity,
        installment: InstallmentEntity,
        now: Long = System.currentTimeMillis(),
    ): LateFeeResult {
        // Moving both ends to midnight makes the time of day irrelevant: due at 23:00 on day 1 and
        // checked at 01:00 on day 2 counts as 1 day late. The count is negative while the due date
        // is still ahead.
        val daysLate = daysBetween(startOfDay(installment.dueDate), startOfDay(now))
        val graceDays = loan.lateFeeGraceDays.coerceAtLeast(0)
        val pendingBase = installment.pendingAmount.coerceAtLeast(0.0)
        // daysLate must be strictly greater than the grace days. With 3 grace days, day 4 is the
        // first day that is charged.
        val applies = loan.lateFeeEnabled &&
            pendingBase > 0.0 &&
            daysLate > graceDays &&
            loan.lateFeeType != "NONE" &&
            loan.lateFeeValue > 0.0

        val amount = if (!applies) {
            0.0
        } else {
            // PERCENT applies to the pending amount only. For example, 2.5 on 1234.56 gives
            // 30.864, which rounds to 30.86. Any other type gives 0.0.
            when (loan.lateFeeType.uppercase(Locale.ROOT)) {
                "PERCENT" -> roundMoney(pendingBase * (loan.lateFeeValue / 100.0))
                "FIXED" -> roundMoney(loan.lateFeeValue)
                else -> 0.0
            }
        }

        // applies comes from the final amount, so a fee that rounds to zero or an unknown type
        // reports false. daysLate is clamped to 0 before it is returned.
        return LateFeeResult(
            applies = amount > 0.0,
            daysLate = daysLate.coerceAtLeast(0),
            graceDays = graceDays,
            amount = amount,
        )
    }

    fun totalForLoan(
        loan: LoanEntity,
        installments: List<InstallmentEntity>,
        now: Long = System.currentTimeMillis(),
    ): Double {
        // Each fee is already rounded, and the sum is rounded again to clear floating-point drift.
        return roundMoney(installments.sumOf { calculate(loan, it, now).amount })
    }

    fun policyText(loan: LoanEntity): String {
        if (!loan.lateFeeEnabled || loan.lateFeeType == "NONE" || loan.lateFeeValue <= 0.0) {
            return "Sin mora"
        }
        val value = when (loan.lateFeeType.uppercase(Locale.ROOT)) {
            "PERCENT" -> formatPercent(loan.lateFeeValue)
            "FIXED" -> "RD$${String.format(Locale.US, "%,.2f", loan.lateFeeValue)}"
            else -> "Sin mora"
        }
        val grace = if (loan.lateFeeGraceDays == 1) "1 dia de gracia" else "${loan.lateFeeGraceDays} dias de gracia"
        return "$value despues de $grace"
    }

    private fun startOfDay(value: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = value
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    private fun daysBetween(from: Long, to: Long): Int {
        // Rounded, as a day with a daylight-saving change has 23 or 25 hours.
        return Math.round((to - from).toDouble() / MILLIS_PER_DAY).toInt()
    }

    private fun roundMoney(value: Double): Double {
        // kotlin.math.round sends ties to the even value: 0.125 becomes 12.5 cents, which rounds
        // to 12 and returns 0.12.
        return kotlin.math.round(value * 100.0) / 100.0
    }

    private fun formatPercent(value: Double): String {
        // Whole values drop the decimal, so 5.0 gives "5%" and 2.5 gives "2.5%".
        return if (value % 1.0 == 0.0) "${value.toInt()}%" else "$value%"
    }
}
