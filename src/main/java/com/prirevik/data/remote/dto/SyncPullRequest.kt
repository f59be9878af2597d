/*
 * Pull request body that sends the auth token and lastSyncAt; fullSync is false unless it is set.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class SyncPullRequest(
    val authToken: String,
    @SerializedName(value = "lastSyncAt", alternate = ["last_sync_at"])
    val lastSyncAt: Long,
    @SerializedName(value = "fullSync", alternate = ["full_sync"])
    val fullSync: Boolean = false
)
