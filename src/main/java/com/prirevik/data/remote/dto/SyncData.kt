/*
 * Describes one sync payload: a list for each record type, an optional acknowledgement of synced
 * identifiers, and an optional lastSyncAt timestamp.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a payload can be built with only the lists it needs.
 */
data class SyncData(
    val clients: List<ClientSyncDto> = emptyList(),
    val loans: List<LoanSyncDto> = emptyList(),
    val installments: List<InstallmentSyncDto> = emptyList(),
    val payments: List<PaymentSyncDto> = emptyList(),
    val reminders: List<ReminderSyncDto> = emptyList(),
    val settings: List<SettingsSyncDto> = emptyList(),
    @SerializedName(value = "syncedUuids", alternate = ["synced_uuids"])
    val syncedUuids: SyncAcknowledgement? = null,
    @SerializedName(value = "lastSyncAt", alternate = ["last_sync_at"])
    val lastSyncAt: Long? = null
)
