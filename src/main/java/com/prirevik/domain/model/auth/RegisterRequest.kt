/*
 * Groups the name, email and password given for registering an account.
 */
package com.prirevik.domain.model.auth

data class RegisterRequest(
    val name: String,
    val email: String,
    val password: String
)
