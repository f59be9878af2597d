/*
 * Carries one reminder record for sync, mapped by Gson, with a title, an optional message, a
 * remindAt time and an isDone flag.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * As with payments, Gson reads camelCase or snake_case names but writes camelCase only; all four
 * client and loan links may be null.
 */
data class ReminderSyncDto(
    val id: String,
    @SerializedName("userId", alternate = ["user_id"]) val userId: String,
    val uuid: String,
    @SerializedName("clientId", alternate = ["client_id"]) val clientId: String?,
    @SerializedName("clientUuid", alternate = ["client_uuid"]) val clientUuid: String?,
    @SerializedName("loanId", alternate = ["loan_id"]) val loanId: String?,
    @SerializedName("loanUuid", alternate = ["loan_uuid"]) val loanUuid: String?,
    val title: String,
    val message: String?,
    @SerializedName("remindAt", alternate = ["remind_at"]) val remindAt: Long,
    @SerializedName("isDone", alternate = ["is_done"]) val isDone: Boolean,
    @SerializedName("createdAt", alternate = ["created_at"]) val createdAt: Long,
    @SerializedName("updatedAt", alternate = ["updated_at"]) val updatedAt: Long,
    @SerializedName("deletedAt", alternate = ["deleted_at"]) val deletedAt: Long?,
    @SerializedName("syncStatus", alternate = ["sync_status"]) val syncStatus: String
)
