/*
 * Turns the stored English codes for payment frequency, loan status and installment status into
 * Spanish labels for display. Each match ignores case by uppercasing with the root locale. An
 * unknown code comes back unchanged, so a new value shows raw instead of failing.
 */
package com.prirevik.core.format

import java.util.Locale

object DisplayTextFormatter {

    fun paymentFrequencyToSpanish(value: String): String {
        return when (value.uppercase(Locale.ROOT)) {
            "DAILY" -> "Diario"
            "WEEKLY" -> "Semanal"
            "BIWEEKLY" -> "Quincenal"
            "MONTHLY" -> "Mensual"
            else -> value
        }
    }

    fun loanStatusToSpanish(value: String): String {
        return when (value.uppercase(Locale.ROOT)) {
            "ACTIVE" -> "Activo"
            "PAID" -> "Pagado"
            "CANCELLED" -> "Cancelado"
            else -> value
        }
    }

    fun installmentStatusToSpanish(value: String): String {
        return when (value.uppercase(Locale.ROOT)) {
            "PENDING" -> "Pendiente"
            "OVERDUE" -> "Atrasada"
            "PARTIAL" -> "Parcial"
            "PAID" -> "Pagada"
            else -> value
        }
    }
}
