/*
 * Lists, for each record type, the identifier strings the server returns as synced. The settings
 * list can also be read from a lender_settings key.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SyncAcknowledgement(
    val clients: List<String> = emptyList(),
    val loans: List<String> = emptyList(),
    val installments: List<String> = emptyList(),
    val payments: List<String> = emptyList(),
    val reminders: List<String> = emptyList(),
    @SerializedName(value = "settings", alternate = ["lender_settings"])
    val settings: List<String> = emptyList()
) {
    /**
     * Returns true when any of the six lists is non-empty. For example, a single loan entry with
     * every other list empty gives true.
     */
    fun hasAnyValue(): Boolean = listOf(clients, loans, installments, payments, reminders, settings).any { it.isNotEmpty() }
}
