/*
 * Reply to register, login, logout and support calls, where message is non-nullable.
 */
package com.prirevik.data.remote.dto

data class AuthResponse(
    val success: Boolean,
    val message: String,
    val data: AuthData?
)
