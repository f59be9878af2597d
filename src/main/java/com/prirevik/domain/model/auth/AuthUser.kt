/*
 * Holds a user's id, name and email as plain strings.
 */
package com.prirevik.domain.model.auth

data class AuthUser(
    val id: String,
    val name: String,
    val email: String
)
