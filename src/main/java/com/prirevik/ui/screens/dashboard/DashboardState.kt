/*
 * Immutable snapshot of dashboard figures; defaults give zeroed amounts and counts, with isLoading
 * true until real values replace them.
 */
package com.prirevik.ui.screens.dashboard

data class DashboardState(
    val lenderName: String = "Cartera Prirevik",
    val totalPrincipalLent: Double = 0.0,
    val totalCollected: Double = 0.0,
    val totalPending: Double = 0.0,
    val overdueCount: Int = 0,
    val todayCount: Int = 0,
    val upcomingCount: Int = 0,
    val amountDueToday: Double = 0.0,
    val isLoading: Boolean = true,
)
