/*
 * Turns the signed-in user's loan, payment, settings and installment data into one dashboard
 * state. Each logged-in session emission switches to a combine of five per-user flows, so any of
 * them changing rebuilds the whole state. collectionSummary sorts the pending installments into
 * local-day buckets for that state. The result is published through the read-only state flow,
 * which holds the default DashboardState until the first combination arrives.
 */
package com.prirevik.ui.screens.dashboard

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.core.format.DateFormatter
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.LoanRepository
import com.prirevik.data.repository.PaymentRepository
import com.prirevik.data.repository.SettingsRepository
import java.util.Calendar
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class DashboardViewModel(
    private val authRepository: AuthRepository,
    private val loanRepository: LoanRepository,
    private val paymentRepository: PaymentRepository,
    private val settingsRepository: SettingsRepository
) : ViewModel() {

    private val _state = MutableStateFlow(DashboardState())
    val state: StateFlow<DashboardState> = _state.asStateFlow()

    init {
        Log.d("DashboardViewModel", "Inicializando Dashboard")
        
        // Logged-out emissions are dropped, so the last user's figures stay on screen.
        // flatMapLatest cancels the previous user's combine whenever a new session arrives.
        val flow = authRepository.userSession.filter { it.isLoggedIn }.flatMapLatest { session ->
            combine(
                loanRepository.getTotalPrincipalLent(session.userId),
                paymentRepository.getTotalCollected(session.userId),
                loanRepository.getTotalToCollect(session.userId),
                settingsRepository.getSettings(session.userId),
                loanRepository.getPendingCollectionInstallments(session.userId)
            ) { prestado, cobrado, toCollect, settings, pendingInstallments ->
                val collection = collectionSummary(pendingInstallments)
                // Null totals count as zero, so pending is what remains to collect minus what was
                // collected. For example, 1000 to collect and 400 collected gives 600.
                DashboardState(
                    lenderName = settings?.lenderName?.takeIf { it.isNotBlank() } 
                        ?: session.lenderName.takeIf { it.isNotBlank() }
                        ?: "Cartera Velmora",
                    totalPrincipalLent = prestado ?: 0.0,
                    totalCollected = cobrado ?: 0.0,
                    totalPending = (toCollect ?: 0.0) - (cobrado ?: 0.0),
                    overdueCount = collection.overdue,
                    todayCount = collection.today,
                    upcomingCount = collection.upcoming,
                    amountDueToday = collection.amountDueToday,
                    isLoading = false
                )
            }
        }

        // Collection runs in viewModelScope and stops when the view model is cleared.
        flow.onEach { newState ->
            _state.value = newState
        }.launchIn(viewModelScope)
    }

    /**
     * The three ranges are contiguous and do not overlap, so every installment lands in exactly
     * one count.
     */
    private fun collectionSummary(installments: List<InstallmentEntity>): CollectionSummary {
        val startToday = DateFormatter.getStartOfDay(System.currentTimeMillis())
        // Adding a calendar day rather than a fixed 24 hours keeps the end of today at the next
        // midnight on 23- or 25-hour days.
        val calendar = Calendar.getInstance().apply {
            timeInMillis = startToday
            add(Calendar.DAY_OF_YEAR, 1)
        }
        val startTomorrow = calendar.timeInMillis

        val overdue = installments.count { it.dueDate < startToday }
        val today = installments.count { it.dueDate in startToday until startTomorrow }
        val upcoming = installments.count { it.dueDate >= startTomorrow }
        // Installments without a positive pending amount count with their full amount
        val amountDueToday = installments
            .filter { it.dueDate < startTomorrow }
            .sumOf { installment ->
                installment.pendingAmount.coerceAtLeast(0.0).takeIf { it > 0 } ?: installment.amount
            }

        return CollectionSummary(overdue, today, upcoming, amountDueToday)
    }

    private data class CollectionSummary(
        val overdue: Int,
        val today: Int,
        val upcoming: Int,
        val amountDueToday: Double
    )
}
