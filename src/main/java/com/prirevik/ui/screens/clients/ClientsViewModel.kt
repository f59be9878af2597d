package com.prirevik.ui.screens.clients

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.ClientRepository
import com.prirevik.domain.model.auth.UserSession
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.stateIn

/**
 * ViewModel para la gestión de Clientes (Agenda).
 * Maneja la persistencia local.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class ClientsViewModel(
    private val clientRepository: ClientRepository,
    private val authRepository: AuthRepository
) : ViewModel() {

    // Estado de búsqueda
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /**
     * Sesión del usuario actual como StateFlow para uso en coroutines.
     */
    private val userSession: StateFlow<UserSession?> = authRepository.userSession
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    // Lista de clientes reactiva que responde a cambios en la sesión y en la búsqueda.
    // Si el logout ocurre, la lista se vacía automáticamente por el Flow.
    val clients: StateFlow<List<ClientEntity>> = _searchQuery
        .combine(authRepository.userSession) { query, session ->
            Pair(query, session)
        }
        .flatMapLatest { (query, session) ->
            if (!session.isLoggedIn) {
                // Logging out swaps the source to an empty list.
                flowOf(emptyList())
            } else {
                // Only an exactly empty query lists all active clients. Whitespace still goes to
                // search.
                if (query.isEmpty()) {
                    clientRepository.getAllActiveClients(session.userId)
                } else {
                    clientRepository.searchClients(query, session.userId)
                }
            }
        }
        .onEach { list ->
            Log.d("ClientsViewModel", "Clientes actualizados: ${list.size}")
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun onSearchQueryChange(newQuery: String) {
        _searchQuery.value = newQuery
    }

    /**
     * Crea o actualiza un cliente en la base de datos local.
     * @param id ID del cliente si se está editando.
     */
    fun saveClient(
        id: String?,
        name: String,
        phone: String?,
        address: String?,
        documentId: String?,
        notes: String?,
        onError: () -> Unit
    ) {
        // Validación de sesión
        val session = userSession.value ?: return onError()
        // userSession starts as null until the first session emission arrives, so a save made
        // before then writes nothing and calls onError.
        if (!session.isLoggedIn) return onError()

        // Limpiar ID si viene vacío o como string "null"
        val cleanId = if (id != null && id != "null" && id.isNotBlank()) id else null

        viewModelScope.launch {
            try {
                // NonCancellable lets the lookup and write finish even if viewModelScope is
                // cancelled, such as when the screen closes right after saving.
                withContext(NonCancellable) {
                    // Obtener cliente existente si se está editando para preservar campos de control
                    val existingClient = cleanId?.let {
                        // The lookup is scoped to the session user. If no row is found, the
                        // control fields below fall back to fresh defaults, but the update path is
                        // still taken.
                        clientRepository.getClientById(it, session.userId)
                    }

                    // A new client reuses this random id as its uuid.
                    val finalId = cleanId ?: UUID.randomUUID().toString()
                    // uuid, reference, isActive and createdAt are carried over from the stored
                    // row, while updatedAt is always reset to now.
                    val client = ClientEntity(
                        id = finalId,
                        userId = session.userId,
                        uuid = existingClient?.uuid ?: finalId,
                        name = name,
                        phone = phone,
                        address = address,
                        documentId = documentId,
                        reference = existingClient?.reference,
                        notes = notes,
                        isActive = existingClient?.isActive ?: true,
                        createdAt = existingClient?.createdAt ?: System.currentTimeMillis(),
                        updatedAt = System.currentTimeMillis(),
                        syncStatus = if (cleanId == null) SyncStatus.PENDING_CREATE else SyncStatus.PENDING_UPDATE
                    )

                    // A null cleanId means a new client, so it is inserted and marked
                    // PENDING_CREATE. Any other id is updated and marked PENDING_UPDATE.
                    if (cleanId == null) {
                        clientRepository.insertClient(client)
                    } else {
                        clientRepository.updateClient(client)
                    }
                }
            } catch (e: Exception) {
                Log.e("ClientsViewModel", "Error al guardar cliente", e)
                if (e !is CancellationException) onError()
            }
        }
    }

    /**
     * Obtiene un cliente por su ID para edición.
     */
    suspend fun getClientById(id: String): ClientEntity? {
        return withContext(Dispatchers.IO) {
            // Usa la sesión del StateFlow y, si no hay una activa, la consulta al repositorio.
            val session = userSession.value?.takeIf { it.isLoggedIn } ?: authRepository.getCurrentSession()
            // The repository fallback may also return a logged-out session.
            if (!session.isLoggedIn) return@withContext null
            clientRepository.getClientById(id, session.userId)
        }
    }
}
