/*
 * Record counts per data kind. settings also accepts lender_settings, and any count absent from
 * the JSON stays zero.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CloudCounts(
    val clients: Int = 0,
    val loans: Int = 0,
    val installments: Int = 0,
    val payments: Int = 0,
    val reminders: Int = 0,
    @SerializedName(value = "settings", alternate = ["lender_settings"])
    val settings: Int = 0,
)
