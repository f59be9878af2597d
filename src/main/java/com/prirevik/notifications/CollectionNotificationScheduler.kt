package com.prirevik.notifications

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit

object CollectionNotificationScheduler {
    const val RUN_NOW_WORK = "collection_notifications_now"
    const val PERIODIC_WORK = "collection_notifications_periodic"

    /**
     * Replaces a queued or running check, so the newest data is the one checked.
     */
    fun runNow(context: Context) {
        WorkManager.getInstance(context).enqueueUniqueWork(
            RUN_NOW_WORK,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<CollectionNotificationWorker>().build()
        )
    }

    fun schedulePeriodic(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            PERIODIC_WORK,
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<CollectionNotificationWorker>(1, TimeUnit.HOURS).build()
        )
    }
}
