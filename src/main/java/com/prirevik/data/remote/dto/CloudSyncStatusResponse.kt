/*
 * Envelope for a sync status reply. serverTimeMs is read only from the server_time_ms key.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CloudSyncStatusResponse(
    val success: Boolean,
    val message: String = "",
    val data: CloudSyncStatusData? = null,
    @SerializedName("server_time_ms")
    val serverTimeMs: Long? = null,
)
