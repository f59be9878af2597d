package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * 동기화 응답 모델
 */
data class SyncResponse(
    val success: Boolean,
    
    val message: String = "",
    
    val data: SyncData? = null,
    
    @SerializedName("server_time_ms")
    val serverTimeMs: Long? = null
)
