/*
 * Holds an auth result: success flag, message and optional user-plus-token data.
 */
package com.prirevik.domain.model.auth

data class AuthResponse(
    val success: Boolean,
    val message: String,
    val data: AuthData? = null
)
