/*
 * Holds sync status values in an immutable data class, changed through copy; every field defaults
 * to null, zero or false.
 */
package com.prirevik.ui.screens.settings

import com.prirevik.data.remote.dto.CloudCounts

data class SettingsSyncState(
    val lastSyncAt: Long? = null,
    val pendingCount: Int = 0,
    val cloudCounts: CloudCounts? = null,
    val isLoggingOut: Boolean = false,
    val isSyncing: Boolean = false,
    val message: String? = null
)
