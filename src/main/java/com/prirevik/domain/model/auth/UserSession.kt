package com.prirevik.domain.model.auth

/**
 * Sessão do usuário autenticado.
 */
data class UserSession(
    val userId: String = "",
    val email: String = "",
    val authToken: String = "",
    val lenderName: String = "",
    val isLoggedIn: Boolean = false
)
