/*
 * Carries one lender settings record to and from the remote sync service as JSON. Gson writes each
 * annotated field under its camelCase name and also accepts the snake_case alternate when reading.
 * Timestamps are Long values.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Only phone and deletedAt are nullable here. Gson does not apply Kotlin null checks, so a missing
 * non-null key can still come through as null.
 */
data class SettingsSyncDto(
    val id: String,
    @SerializedName(value = "userId", alternate = ["user_id"])
    val userId: String,
    val uuid: String,
    @SerializedName(value = "lenderName", alternate = ["lender_name"])
    val lenderName: String,
    val phone: String?,
    @SerializedName(value = "currencyCode", alternate = ["currency_code"])
    val currencyCode: String,
    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: Long,
    @SerializedName(value = "updatedAt", alternate = ["updated_at"])
    val updatedAt: Long,
    @SerializedName(value = "deletedAt", alternate = ["deleted_at"])
    val deletedAt: Long?,
    @SerializedName(value = "syncStatus", alternate = ["sync_status"])
    val syncStatus: String
)
