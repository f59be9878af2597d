package com.prirevik.ui.screens.dashboard

/**
 * Defaults describe the screen before data arrives, so isLoading starts true.
 */
data class DashboardState(
    val lenderName: String = "Cartera Prirevik",
    val totalPrestado: Double = 0.0,
    val totalCobrado: Double = 0.0,
    val totalPendiente: Double = 0.0,
    val overdueCollections: Int = 0,
    val todayCollections: Int = 0,
    val upcomingCollections: Int = 0,
    val amountDueToday: Double = 0.0,
    val isLoading: Boolean = true,
)
