/*
 * Exposes lender settings as a Flow and writes them on the IO dispatcher. After each successful
 * insert or update, it starts a sync when a context was supplied. The DAO's Long or Int result is
 * passed back unchanged.
 */
package com.prirevik.data.repository

import android.content.Context

import com.prirevik.data.local.dao.SettingsDao
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.sync.SyncScheduler

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

class SettingsRepository(
    private val settingsDao: SettingsDao,
    private val appContext: Context? = null
) {
    fun getSettings(userId: String): Flow<LenderSettingsEntity?> {
        return settingsDao.getSettings(userId)
    }

    suspend fun saveSettings(settings: LenderSettingsEntity): Long {
        return withContext(Dispatchers.IO) {
            val result = settingsDao.insertSettings(settings)
            // The sync is started before the result is returned, so the caller resumes only after
            // the sync request has been made.
            appContext?.let { SyncScheduler.runSyncNow(it) }
            result
        }
    }

    suspend fun updateSettings(settings: LenderSettingsEntity): Int {
        return withContext(Dispatchers.IO) {
            val result = settingsDao.updateSettings(settings)
            appContext?.let { SyncScheduler.runSyncNow(it) }
            result
        }
    }
}
