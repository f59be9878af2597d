/*
 * Reply to a health check: a success flag and an optional message.
 */
package com.prirevik.data.remote.dto

data class HealthCheckResponse(
    val success: Boolean,
    val message: String?
)
