/*
 * Carries one payment record exchanged with a remote sync endpoint and mapped by Gson. It links
 * the payment to a loan and a client by both id and uuid, links it to an installment only
 * optionally, and stores its times as Long values.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Gson reads each annotated field under either its camelCase name or its snake_case alternate, but
 * writes only the camelCase name; installmentId, installmentUuid, note and deletedAt may be null.
 */
data class PaymentSyncDto(
    val id: String,
    @SerializedName("userId", alternate = ["user_id"]) val userId: String,
    val uuid: String,
    @SerializedName("loanId", alternate = ["loan_id"]) val loanId: String,
    @SerializedName("loanUuid", alternate = ["loan_uuid"]) val loanUuid: String,
    @SerializedName("clientId", alternate = ["client_id"]) val clientId: String,
    @SerializedName("clientUuid", alternate = ["client_uuid"]) val clientUuid: String,
    @SerializedName("installmentId", alternate = ["installment_id"]) val installmentId: String?,
    @SerializedName("installmentUuid", alternate = ["installment_uuid"]) val installmentUuid: String?,
    val amount: Double,
    @SerializedName("paymentMethod", alternate = ["payment_method"]) val paymentMethod: String,
    val note: String?,
    @SerializedName("createdAt", alternate = ["created_at"]) val createdAt: Long,
    @SerializedName("updatedAt", alternate = ["updated_at"]) val updatedAt: Long,
    @SerializedName("deletedAt", alternate = ["deleted_at"]) val deletedAt: Long?,
    @SerializedName("syncStatus", alternate = ["sync_status"]) val syncStatus: String
)
