/*
 * Turns epoch-millisecond timestamps into day/month/year text, with or without 24-hour time, in
 * the default time zone, and leaves start-of-day rounding to LoanCalculator.
 */
package com.prirevik.core.format

import com.prirevik.core.utils.LoanCalculator
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {

    fun formatDate(timestamp: Long): String =
        SimpleDateFormat("dd/MM/yyyy", Locale.US).format(Date(timestamp))

    fun formatDateTime(timestamp: Long): String =
        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).format(Date(timestamp))

    fun getStartOfDay(timestamp: Long): Long = LoanCalculator.startOfDay(timestamp)
}
