package com.prirevik.ui.screens.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.remote.dto.AuthResponse
import com.prirevik.data.repository.AuthRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

data class AuthUiState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null
)

class AuthViewModel(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(AuthUiState())
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    fun login(email: String, password: String, onSuccess: () -> Unit) {
        submit(listOf(email, password), onSuccess) { authRepository.login(email, password) }
    }

    fun register(name: String, email: String, password: String, onSuccess: () -> Unit) {
        submit(listOf(name, email, password), onSuccess) { authRepository.register(name, email, password) }
    }

    /**
     * A form with a blank field is not sent. A failure shows the repository's message.
     */
    private fun submit(
        fields: List<String>,
        onSuccess: () -> Unit,
        request: suspend () -> Result<AuthResponse>
    ) {
        if (_uiState.value.isLoading) return
        if (fields.any { it.isBlank() }) {
            _uiState.value = AuthUiState(errorMessage = "Completa todos los campos")
            return
        }
        viewModelScope.launch {
            _uiState.value = AuthUiState(isLoading = true)
            val result = request()
            _uiState.value = AuthUiState(
                errorMessage = result.exceptionOrNull()?.let { it.message ?: "Error de conexión" }
            )
            if (result.isSuccess) onSuccess()
        }
    }
}
