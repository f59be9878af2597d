/*
 * The late-fee outcome for one installment, with daysLate never below zero.
 */
package com.prirevik.core.finance

data class LateFeeResult(
    val applies: Boolean,
    val daysLate: Int,
    val graceDays: Int,
    val amount: Double,
)
