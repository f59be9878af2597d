/*
 * Wraps the optional counts and last sync time. lastSyncAt also accepts last_sync_at.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class CloudSyncStatusData(
    val counts: CloudCounts? = null,
    @SerializedName(value = "lastSyncAt", alternate = ["last_sync_at"])
    val lastSyncAt: Long? = null,
)
