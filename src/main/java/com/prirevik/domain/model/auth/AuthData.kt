/*
 * Pairs an authenticated user with the token string returned for them.
 */
package com.prirevik.domain.model.auth

data class AuthData(
    val user: AuthUser,
    val token: String
)
