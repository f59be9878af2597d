/*
 * Holds one loan record as Gson maps it to and from JSON for sync, with the client, amounts,
 * installment schedule, late-fee settings, timestamps and sync status in one flat class. Each
 * annotated field reads either a camelCase or a snake_case key, but Gson always writes it under
 * the camelCase name. Amounts are Doubles and dates are Long values.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * On reading, a field accepts its `value` name or its `alternate` name; if a payload carries both,
 * Gson keeps whichever comes last in the JSON. Only `notes` and `deletedAt` are nullable. The four
 * late-fee fields declare defaults (false, 0, "NONE", 0.0) for when they are built in Kotlin
 * without those arguments.
 */
data class LoanSyncDto(
    val id: String,
    @SerializedName(value = "userId", alternate = ["user_id"]) val userId: String,
    val uuid: String,
    @SerializedName(value = "clientId", alternate = ["client_id"]) val clientId: String,
    @SerializedName(value = "clientUuid", alternate = ["client_uuid"]) val clientUuid: String,
    @SerializedName(value = "principalAmount", alternate = ["principal_amount"]) val principalAmount: Double,
    @SerializedName(value = "totalToCollect", alternate = ["total_to_collect"]) val totalToCollect: Double,
    @SerializedName(value = "totalPaid", alternate = ["total_paid"]) val totalPaid: Double,
    @SerializedName(value = "pendingAmount", alternate = ["pending_amount"]) val pendingAmount: Double,
    @SerializedName(value = "estimatedProfit", alternate = ["estimated_profit"]) val estimatedProfit: Double,
    @SerializedName(
        value = "paymentFrequency",
        alternate = ["payment_frequency"]
    ) val paymentFrequency: String,
    @SerializedName(value = "installmentCount", alternate = ["installment_count"]) val installmentCount: Int,
    @SerializedName(value = "installmentAmount", alternate = ["installment_amount"]) val installmentAmount: Double,
    @SerializedName(value = "startDate", alternate = ["start_date"]) val startDate: Long,
    @SerializedName(value = "endDate", alternate = ["end_date"]) val endDate: Long,
    val status: String,
    @SerializedName(value = "lateFeeEnabled", alternate = ["late_fee_enabled"]) val lateFeeEnabled: Boolean = false,
    @SerializedName(value = "lateFeeGraceDays", alternate = ["late_fee_grace_days"]) val lateFeeGraceDays: Int = 0,
    @SerializedName(value = "lateFeeType", alternate = ["late_fee_type"]) val lateFeeType: String = "NONE",
    @SerializedName(value = "lateFeeValue", alternate = ["late_fee_value"]) val lateFeeValue: Double = 0.0,
    val notes: String?,
    @SerializedName(value = "createdAt", alternate = ["created_at"]) val createdAt: Long,
    @SerializedName(value = "updatedAt", alternate = ["updated_at"]) val updatedAt: Long,
    @SerializedName(value = "deletedAt", alternate = ["deleted_at"]) val deletedAt: Long?,
    @SerializedName(
        value = "syncStatus",
        alternate = ["sync_status"]
    ) val syncStatus: String
)
