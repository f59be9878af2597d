package com.prirevik.ui.screens.loans

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.ClientRepository
import com.prirevik.data.repository.LoanRepository
import com.prirevik.domain.model.auth.UserSession
import com.prirevik.domain.usecase.CreateLoanUseCase
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * Every query here is filtered by the current session's userId. Without a logged-in session, every
 * list is empty and every lookup returns null.
 */
class LoansViewModel(
    private val authRepository: AuthRepository,
    private val loanRepository: LoanRepository,
    private val clientRepository: ClientRepository,
    private val createLoanUseCase: CreateLoanUseCase
) : ViewModel() {

    // Obtener la sesión del usuario actual
    private val userSession: StateFlow<UserSession?> = authRepository.userSession
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = null
        )
    
    // Flow de préstamos del usuario actual
    val loans: StateFlow<List<LoanEntity>> = authRepository.userSession.flatMapLatest { session ->
        if (session.isLoggedIn) {
            // Si hay sesión, obtener préstamos desde el repositorio
            loanRepository.getAllLoans(userId = session.userId)
        } else {
            // Si no hay sesión, devolver lista vacía
            flowOf(emptyList())
        }
    }.onEach { loans ->
        Log.d("LoansViewModel", "Préstamos actualizados: ${loans.size}")
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyList()
    )

    // Mapa de ID de cliente a nombre
    val clientNamesById: StateFlow<Map<String, String>> = authRepository.userSession.flatMapLatest { session ->
        if (session.isLoggedIn) {
            // Si hay sesión, obtener todos los clientes y crear un mapa de ID -> nombre
            clientRepository.getAllClients(userId = session.userId).map { clients ->
                clients.associate { it.id to it.name }
            }
        } else {
            // Si no hay sesión, devolver mapa vacío
            flowOf(emptyMap())
        }
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = emptyMap()
    )

    // Función para crear un nuevo préstamo
    fun createLoan(
        clientId: String,
        principalAmount: Double,
        installmentCount: Int,
        installmentAmount: Double,
        paymentFrequency: String,
        startDate: Long,
        lateFeeEnabled: Boolean = false,
        lateFeeGraceDays: Int = 0,
        lateFeeType: String = "NONE",
        lateFeeValue: Double = 0.0,
        notes: String?,
        onError: () -> Unit
    ) {
        // userSession stays null until its eager collection receives the first value. A call made
        // right after construction therefore finds no session, creates nothing and calls onError.
        val currentSession = userSession.value
        if (currentSession != null && currentSession.isLoggedIn) {
            // This runs in the background and returns immediately; onError reports a failure.
            viewModelScope.launch {
                try {
                    // Usar NonCancellable para asegurar que la operación de escritura se complete
                    // incluso si la pantalla o el ViewModel se destruyen.
                    withContext(kotlinx.coroutines.NonCancellable) {
                        Log.d("LoansViewModel", "Intentando crear préstamo para cliente: $clientId")
                        
                        // Because of NonCancellable, leaving the screen or clearing the ViewModel
                        // does not interrupt this write once it has started.
                        createLoanUseCase.execute(
                            userId = currentSession.userId,
                            clientId = clientId,
                            principalAmount = principalAmount,
                            installmentCount = installmentCount,
                            installmentAmount = installmentAmount,
                            paymentFrequency = paymentFrequency,
                            startDate = startDate,
                            lateFeeEnabled = lateFeeEnabled,
                            lateFeeGraceDays = lateFeeGraceDays,
                            lateFeeType = lateFeeType,
                            lateFeeValue = lateFeeValue,
                            notes = notes
                        )
                    
                        Log.d("LoansViewModel", "Préstamo creado con éxito")
                    }
                } catch (e: Exception) {
                    // Any exception from the use case lands here. The success log above is
                    // reached only when execute returns normally.
                    Log.e("LoansViewModel", "Error al crear préstamo", e)
                    if (e !is CancellationException) onError()
                }
            }
        } else onError()
    }

    // Función para obtener préstamos por ID de cliente
    fun getLoansByClientId(clientId: String): Flow<List<LoanEntity>> {
        // Each call builds a new, unshared flow, so every collector opens its own query. A session
        // change cancels the previous query and starts one for the new userId.
        return authRepository.userSession.flatMapLatest { session ->
            if (session.isLoggedIn) {
                // Si hay sesión, obtener préstamos del cliente desde el repositorio
                loanRepository.getLoansByClientId(clientId, session.userId)
            } else {
                // Si no hay sesión, devolver lista vacía
                flowOf(emptyList())
            }
        }
    }
    
    // Función para obtener un préstamo por ID
    suspend fun getLoanById(loanId: String): LoanEntity? {
        // This asks the repository directly because userSession.value can still be null before the
        // eager collection has delivered its first session.
        return withContext(Dispatchers.IO) {
            // 1. Intentar con la sesión actual
            var session = userSession.value
            
            // 2. Si no hay sesión, intentar recuperarla directamente
            if (session == null || !session.isLoggedIn) {
                session = authRepository.getCurrentSession()
            }

            // Null means either no logged-in user or no loan with that id for this user, and
            // callers cannot tell the two apart.
            if (session == null || !session.isLoggedIn) {
                return@withContext null
            }
            
            // Obtener préstamo desde el repositorio
            loanRepository.getLoanById(loanId, session.userId)
        }
    }
    
    // Función para obtener nombre de cliente por ID
    suspend fun getClientNameById(clientId: String): String? {
        return withContext(Dispatchers.IO) {
            // 1. Intentar con la sesión actual
            var session = userSession.value
            
            // 2. Si no hay sesión, intentar recuperarla directamente
            if (session == null || !session.isLoggedIn) {
                session = authRepository.getCurrentSession()
            }

            // Null here covers three cases: no logged-in user, no client with that id for this
            // user, or a client whose name is null.
            if (session == null || !session.isLoggedIn) {
                return@withContext null
            }
            
            // Obtener cliente desde el repositorio
            val client = clientRepository.getClientById(clientId, session.userId)
            client?.name
        }
    }
    
    // Función para obtener cuotas por ID de préstamo
    fun getInstallmentsByLoanId(loanId: String): Flow<List<InstallmentEntity>> {
        // Like getLoansByClientId, this is a fresh flow per call that restarts its query whenever
        // the session changes.
        return authRepository.userSession.flatMapLatest { session ->
            if (session.isLoggedIn) {
                // Si hay sesión, obtener cuotas del préstamo desde el repositorio
                loanRepository.getInstallmentsByLoanId(loanId, session.userId)
            } else {
                // Si no hay sesión, devolver lista vacía
                flowOf(emptyList())
            }
        }
    }

    // Función para obtener cuotas por fecha de vencimiento
    fun getInstallmentsDueByDate(date: Long): Flow<List<InstallmentEntity>> {
        // The date is passed to the repository unchanged, and any day boundary matching is left to
        // the repository query.
        return authRepository.userSession.flatMapLatest { session ->
            if (session.isLoggedIn) {
                // Si hay sesión, obtener cuotas por fecha desde el repositorio
                loanRepository.getInstallmentsDueByDate(date, session.userId)
            } else {
                // Si no hay sesión, devolver lista vacía
                flowOf(emptyList())
            }
        }
    }
}
