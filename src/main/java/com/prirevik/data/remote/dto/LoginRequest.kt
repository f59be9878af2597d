package com.prirevik.data.remote.dto

data class LoginRequest(
    val email: String,
    val password: String
)
