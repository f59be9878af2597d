/*
 * Holds one loan installment record for sync, mapped to and from JSON by Gson. Each multi-word
 * field reads either its camelCase key or its snake_case alternate, and is always written back
 * under the camelCase key.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * If a payload carries both spellings of a key, Gson keeps whichever it reads last. deletedAt is
 * the only nullable field, so a record with no deletion time leaves it null.
 */
data class InstallmentSyncDto(
    val id: String,
    @SerializedName(value = "userId", alternate = ["user_id"])
    val userId: String,
    val uuid: String,
    @SerializedName(value = "loanId", alternate = ["loan_id"])
    val loanId: String,
    @SerializedName(value = "loanUuid", alternate = ["loan_uuid"])
    val loanUuid: String,
    @SerializedName(value = "installmentNumber", alternate = ["installment_number"])
    val installmentNumber: Int,
    @SerializedName(value = "dueDate", alternate = ["due_date"])
    val dueDate: Long,
    val amount: Double,
    @SerializedName(value = "paidAmount", alternate = ["paid_amount"])
    val paidAmount: Double,
    @SerializedName(value = "pendingAmount", alternate = ["pending_amount"])
    val pendingAmount: Double,
    val status: String,
    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: Long,
    @SerializedName(value = "updatedAt", alternate = ["updated_at"])
    val updatedAt: Long,
    @SerializedName(value = "deletedAt", alternate = ["deleted_at"])
    val deletedAt: Long?,
    @SerializedName(value = "syncStatus", alternate = ["sync_status"])
    val syncStatus: String
)
