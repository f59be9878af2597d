/*
 * Wraps the version endpoint's reply: a success flag plus an optional message and data.
 */
package com.prirevik.data.remote.dto

data class AppVersionResponse(
    val success: Boolean,
    val message: String?,
    val data: AppVersionData?
)
