/*
 * Turns the signed-in user's pending collection installments into a list of items, each joined
 * with its loan and client, held as a StateFlow for the screen. Each new session value restarts
 * the pipeline, and a logged-out session yields an empty list.
 */
package com.prirevik.ui.screens.collections

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.ClientRepository
import com.prirevik.data.repository.LoanRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.transformLatest

class CollectionsViewModel(
    private val authRepository: AuthRepository,
    private val clientRepository: ClientRepository,
    private val loanRepository: LoanRepository
) : ViewModel() {

    /**
     * A new session value cancels the previous inner collection. WhileSubscribed(5000) keeps
     * upstream work alive for five seconds after the last collector leaves, and collectors see an
     * empty list until the first result.
     */
    val todayCollections: StateFlow<List<CollectionDueItem>> = authRepository.userSession
        .transformLatest { session ->
            if (!session.isLoggedIn) {
                // Emitting an empty list here clears the previous user's items on logout.
                emitAll(flowOf(emptyList<CollectionDueItem>()))
                return@transformLatest
            }

            // When a newer installment list arrives, mapLatest cancels the lookups still running
            // for the older list.
            emitAll(
                loanRepository.getPendingCollectionInstallments(session.userId)
                    .mapLatest { installments ->
                        installments.mapNotNull { installment ->
                            // Look up by ID first, then fall back to the UUID; skip installments without a loan
                            val loan = loanRepository.getLoanById(installment.loanId, session.userId)
                                ?: loanRepository.getLoanByUuid(installment.loanUuid, session.userId)
                                ?: return@mapNotNull null
                            // The client may stay null after both lookups, and the item is still
                            // emitted.
                            val client = clientRepository.getClientById(loan.clientId, session.userId)
                                ?: clientRepository.getClientByUuid(loan.clientUuid, session.userId)

                            CollectionDueItem(
                                installment = installment,
                                loan = loan,
                                client = client
                            )
                        }
                    }
            )
        }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = emptyList()
        )
}
