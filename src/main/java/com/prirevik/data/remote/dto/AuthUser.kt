/*
 * Nested user that AuthData's resolved methods fall back on.
 */
package com.prirevik.data.remote.dto

data class AuthUser(
    val id: String? = null,
    val uuid: String? = null,
    val name: String? = null,
    val email: String? = null
)
