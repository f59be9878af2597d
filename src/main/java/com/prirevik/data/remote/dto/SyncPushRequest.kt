package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 동기화 요청 모델
 */
data class SyncPushRequest(
    val authToken: String,
    
    val clients: List<ClientSyncDto> = emptyList(),
    
    val loans: List<LoanSyncDto> = emptyList(),
    
    val installments: List<InstallmentSyncDto> = emptyList(),
    
    val payments: List<PaymentSyncDto> = emptyList(),
    
    val reminders: List<ReminderSyncDto> = emptyList(),

    val settings: List<SettingsSyncDto> = emptyList(),

    @SerializedName("device_time")
    val deviceTime: Long = System.currentTimeMillis()
)
