package com.prirevik.sync

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.prirevik.CarteraPrirevikApp
import java.util.concurrent.TimeUnit

object SyncScheduler {
    const val SYNC_NOW_WORK = "sync_now"
    const val PERIODIC_SYNC_WORK = "sync_periodic"

    private val networkConstraints = Constraints.Builder()
        .setRequiredNetworkType(NetworkType.CONNECTED)
        .build()

    /**
     * Replaces any queued or running one-time sync, so a change made during a sync is still
     * pushed by the next run.
     */
    fun runSyncNow(context: Context) {
        val request = OneTimeWorkRequestBuilder<SyncWorker>()
            .setConstraints(networkConstraints)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniqueWork(SYNC_NOW_WORK, ExistingWorkPolicy.REPLACE, request)
    }

    fun schedulePeriodicSync(context: Context) {
        val request = PeriodicWorkRequestBuilder<SyncWorker>(30, TimeUnit.MINUTES)
            .setConstraints(networkConstraints)
            .build()
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(PERIODIC_SYNC_WORK, ExistingPeriodicWorkPolicy.KEEP, request)
    }
}

class SyncWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as CarteraPrirevikApp
        val session = app.authRepository.getCurrentSession()
        // Logged out there is nothing to sync.
        if (!session.isLoggedIn) return Result.success()
        return app.syncRepository.syncAll(session.userId, session.authToken)
            .fold(onSuccess = { Result.success() }, onFailure = { Result.retry() })
    }
}
