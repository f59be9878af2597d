/*
 * Carries one client record in the sync payload. Gson reads each multiword field from either its
 * camelCase or snake_case key, and always writes it under the camelCase key. Nullable fields
 * accept a missing or null value.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class ClientSyncDto(
    val id: String,
    @SerializedName(value = "userId", alternate = ["user_id"])
    val userId: String,
    val uuid: String,
    val name: String,
    val phone: String?,
    val address: String?,
    @SerializedName(value = "documentId", alternate = ["document_id"])
    val documentId: String?,
    val reference: String?,
    val notes: String?,
    @SerializedName(value = "isActive", alternate = ["is_active"])
    val isActive: Boolean,
    @SerializedName(value = "createdAt", alternate = ["created_at"])
    val createdAt: Long,
    @SerializedName(value = "updatedAt", alternate = ["updated_at"])
    val updatedAt: Long,
    @SerializedName(value = "deletedAt", alternate = ["deleted_at"])
    val deletedAt: Long?,
    @SerializedName(value = "syncStatus", alternate = ["sync_status"])
    val syncStatus: String,
)
