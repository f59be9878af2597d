package com.prirevik.ui.screens.payments

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.ClientRepository
import com.prirevik.data.repository.LoanRepository
import com.prirevik.domain.model.auth.UserSession
import com.prirevik.domain.usecase.RegisterPaymentUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class PaymentsViewModel(
    private val authRepository: AuthRepository,
    private val loanRepository: LoanRepository,
    private val clientRepository: ClientRepository,
    private val registerPaymentUseCase: RegisterPaymentUseCase
) : ViewModel() {

    // Estados de usuario para flujos reactivos y acceso simple
    private val userSession: StateFlow<UserSession?> = authRepository.userSession
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )

    /**
     * Obtiene un préstamo por su ID con verificación de autenticación
     */
    suspend fun getLoanById(loanId: String): LoanEntity? = withContext(Dispatchers.IO) {
        // Usar la sesión del flujo si está iniciada; si no, consultarla al repositorio
        val currentSession = userSession.value?.takeIf { it.isLoggedIn } ?: authRepository.getCurrentSession()
        // userSession is null until the flow first emits, which is why the repository lookup
        // exists; a logged-out user gets null, the same as a loan that is not found.
        if (!currentSession.isLoggedIn) return@withContext null
        
        // The lookup is scoped to the session's userId, so a loan belonging to another user is not
        // returned.
        loanRepository.getLoanById(loanId, currentSession.userId)
    }

    /**
     * Obtiene el nombre de un cliente por su ID
     */
    suspend fun getClientNameById(clientId: String): String? = withContext(Dispatchers.IO) {
        // Usar la sesión del flujo si está iniciada; si no, consultarla al repositorio
        val currentSession = userSession.value?.takeIf { it.isLoggedIn } ?: authRepository.getCurrentSession()
        if (!currentSession.isLoggedIn) return@withContext null
        
        // A client that is missing or owned by another user yields null.
        val client = clientRepository.getClientById(clientId, currentSession.userId)
        client?.name
    }

    /**
     * Obtiene las cuotas pendientes de un préstamo por su ID
     */
    suspend fun getPendingInstallmentsByLoanId(loanId: String): List<InstallmentEntity> = withContext(Dispatchers.IO) {
        // Usar la sesión del flujo si está iniciada; si no, consultarla al repositorio
        val currentSession = userSession.value?.takeIf { it.isLoggedIn } ?: authRepository.getCurrentSession()
        // Without a session this is an empty list, the same result as a loan with no pending
        // installments.
        if (!currentSession.isLoggedIn) return@withContext emptyList<InstallmentEntity>()
        
        loanRepository.getPendingInstallmentsByLoanId(loanId, currentSession.userId)
    }

    /**
     * Registra un pago de un préstamo
     */
    fun registerPayment(
        loan: LoanEntity,
        amount: Double,
        paymentMethod: String,
        note: String?,
        onError: () -> Unit
    ) {
        // Returns at once; the payment runs on viewModelScope and onError reports a failure.
        viewModelScope.launch {
            // Usar la sesión del flujo si está iniciada; si no, consultarla al repositorio
            val currentSession = userSession.value?.takeIf { it.isLoggedIn } ?: authRepository.getCurrentSession()
            if (!currentSession.isLoggedIn) return@launch onError()
            
            // Usar NonCancellable para garantizar que la operación complete incluso si el ViewModel se destruye
            try {
                // Only this block is shielded from cancellation; if the scope is cancelled during
                // the session lookup above, nothing is registered.
                withContext(NonCancellable) {
                    Log.d("PaymentsViewModel", "Registrando pago para préstamo: ${loan.id}")
                    registerPaymentUseCase.execute(
                        currentSession.userId,
                        loan,
                        amount,
                        paymentMethod,
                        note
                    )
                    Log.d("PaymentsViewModel", "Pago registrado con éxito")
                }
            } catch (e: Exception) {
                Log.e("PaymentsViewModel", "Error al registrar pago", e)
                if (e !is CancellationException) onError()
            }
        }
    }
}
