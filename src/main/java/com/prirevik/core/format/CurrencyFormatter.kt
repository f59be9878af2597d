/*
 * Writes amounts as RD$ text with US thousands grouping and two decimals, and reads that kind of
 * text back into a Double.
 */
package com.prirevik.core.format

import java.util.Locale

object CurrencyFormatter {

    fun formatMoney(amount: Double): String {
        // NaN and infinite amounts are shown as RD$0.00.
        val safeAmount = if (amount.isNaN() || amount.isInfinite()) 0.0 else amount
        return "RD$" + String.format(Locale.US, "%,.2f", safeAmount)
    }

    fun formatMoney(amount: Long): String {
        return "RD$" + String.format(Locale.US, "%,d.00", amount)
    }

    fun cleanMoneyText(text: String): String {
        return text
            .replace("RDRD$", "", ignoreCase = true)
            .replace("RD$", "", ignoreCase = true)
            .replace("$", "")
            .replace(",", "")
            .trim()
    }

    fun parseMoneyInput(input: String): Double {
        // Empty or unreadable input returns 0.0 instead of throwing.
        return cleanMoneyText(input).toDoubleOrNull() ?: 0.0
    }
}
