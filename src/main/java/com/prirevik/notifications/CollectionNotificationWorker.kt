/*
 * Builds one reminder notification for the logged-in user's collection installments that are
 * overdue or due today, and cancels it when there are none. doWork reads the current session,
 * loads the pending installments and keeps those due before the start of tomorrow. It joins each
 * one to its loan and client, then turns the list into a summary line and a detail text. A
 * per-user signature in shared preferences stops the same set of items being posted twice on one
 * day. The signature is saved only after a post and cleared when nothing is due.
 */
package com.prirevik.notifications

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.prirevik.CarteraPrirevikApp
import com.prirevik.MainActivity
import com.prirevik.R
import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DateFormatter
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first

/**
 * Every path through doWork returns success, including logged-out users, an empty list and a
 * missing notification permission.
 */
class CollectionNotificationWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        val app = applicationContext as CarteraPrirevikApp
        // first() takes only the current session value, so the worker ends instead of staying
        // subscribed to the flow.
        val session = app.authRepository.userSession.first()
        if (!session.isLoggedIn) {
            cancelNotification()
            return Result.success()
        }

        val todayStart = DateFormatter.getStartOfDay(System.currentTimeMillis())
        // Adds one calendar day to the start of today, so the filter below keeps both overdue
        // items and items due today. For example, an item due yesterday and one due this afternoon
        // both pass, and one due tomorrow morning does not.
        val tomorrowStart = Calendar.getInstance().apply {
            timeInMillis = todayStart
            add(Calendar.DAY_OF_YEAR, 1)
        }.timeInMillis

        // The loan is looked up by id and then by uuid. An installment with neither is dropped,
        // while a missing client still yields an item with a placeholder name.
        val items = app.loanRepository.getPendingCollectionInstallments(session.userId).first()
            .filter { it.dueDate < tomorrowStart }
            .mapNotNull { installment ->
                val loan = app.loanRepository.getLoanById(installment.loanId, session.userId)
                    ?: app.loanRepository.getLoanByUuid(installment.loanUuid, session.userId)
                    ?: return@mapNotNull null
                val client = app.clientRepository.getClientById(loan.clientId, session.userId)
                    ?: app.clientRepository.getClientByUuid(loan.clientUuid, session.userId)
                DueNotificationItem(
                    installment = installment,
                    loan = loan,
                    clientName = client?.name ?: "Cliente no encontrado"
                )
            }

        // Clearing the signature means that if the same installments become due again later, they
        // are notified instead of being matched against a stale value.
        if (items.isEmpty()) {
            clearLastSignature(session.userId)
            cancelNotification()
            return Result.success()
        }

        // When posting is not allowed, no signature is saved, so a later run with permission
        // granted will still post.
        if (!canPostNotifications()) {
            return Result.success()
        }

        // Skip re-notifying when the same set of due installments was already shown today
        val signature = notificationSignature(items)
        if (signature == lastSignature(session.userId)) {
            return Result.success()
        }

        showDueNotification(
            title = "Cobros pendientes",
            text = notificationSummary(items, todayStart),
            bigText = notificationDetails(items, todayStart)
        )
        saveLastSignature(session.userId, signature)
        return Result.success()
    }

    private fun canPostNotifications(): Boolean {
        // Below API 33 no runtime permission is needed to post notifications.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            applicationContext.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) ==
            PackageManager.PERMISSION_GRANTED
    }

    private fun showDueNotification(title: String, text: String, bigText: String) {
        val manager = applicationContext.getSystemService(NotificationManager::class.java)!!
        ensureChannel(manager)

        val intent = Intent(applicationContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every run reuse and update the same
        // PendingIntent.
        val pendingIntent = PendingIntent.getActivity(
            applicationContext,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_collections)
            .setContentTitle(title)
            .setContentText(text)
            .setStyle(NotificationCompat.BigTextStyle().bigText(bigText))
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_REMINDER)
            .build()

        // The fixed NOTIFICATION_ID makes each post replace the previous one and lets
        // cancelNotification remove it.
        manager.notify(NOTIFICATION_ID, notification)
    }

    private fun ensureChannel(manager: NotificationManager) {
        // Notification channels exist only from API 26, and older versions use the priority set on
        // the builder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Cobros pendientes",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Avisos de cuotas atrasadas o pendientes para hoy."
        }
        manager.createNotificationChannel(channel)
    }

    private fun cancelNotification() {
        applicationContext.getSystemService(NotificationManager::class.java)
            ?.cancel(NOTIFICATION_ID)
    }

    private fun notificationSummary(
        items: List<DueNotificationItem>,
        todayStart: Long
    ): String {
        // Items are already limited to before tomorrow, so anything not before todayStart is due
        // today. With 2 overdue and 3 due today, the text is "3 para hoy y 2 atrasados".
        val overdueCount = items.count { it.installment.dueDate < todayStart }
        val dueTodayCount = items.size - overdueCount
        return when {
            overdueCount > 0 && dueTodayCount > 0 ->
                "$dueTodayCount para hoy y $overdueCount atrasados"
            overdueCount > 0 -> "$overdueCount cobros atrasados"
            else -> "$dueTodayCount cobros para hoy"
        }
    }

    private fun notificationDetails(
        items: List<DueNotificationItem>,
        todayStart: Long
    ): String {
        // Oldest due dates come first, with ties ordered by client name. Only six lines are shown,
        // while the summary still counts every item.
        return items
            .sortedWith(compareBy<DueNotificationItem> { it.installment.dueDate }.thenBy { it.clientName })
            .take(6)
            .joinToString("\n") { item ->
                val label = if (item.installment.dueDate < todayStart) "Atrasado" else "Para hoy"
                // The pending amount is used when it is positive. Zero or less falls back to the
                // full installment amount.
                val amount = item.installment.pendingAmount
                    .takeIf { it > 0.0 }
                    ?: item.installment.amount
                "$label: ${item.clientName} - ${CurrencyFormatter.formatMoney(amount)}"
            }
    }

    private fun notificationSignature(items: List<DueNotificationItem>): String {
        // The date prefix makes the signature change on a new day, so unchanged items are posted
        // again once per day.
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        val values = items
            .sortedBy { it.installment.uuid }
            .joinToString("|") { item ->
                "${item.installment.uuid}:${item.installment.pendingAmount}:${item.installment.status}"
            }
        return "$day:$values"
    }

    private fun lastSignature(userId: String): String? {
        // The key includes the user id, so several users on one device keep separate signatures.
        return preferences().getString("last_due_signature_$userId", null)
    }

    private fun saveLastSignature(userId: String, signature: String) {
        preferences().edit().putString("last_due_signature_$userId", signature).apply()
    }

    private fun clearLastSignature(userId: String) {
        preferences().edit().remove("last_due_signature_$userId").apply()
    }

    private fun preferences(): SharedPreferences {
        return applicationContext.getSharedPreferences("collection_notifications", Context.MODE_PRIVATE)
    }

    private data class DueNotificationItem(
        val installment: InstallmentEntity,
        val loan: LoanEntity,
        val clientName: String
    )

    companion object {
        private const val CHANNEL_ID = "collection_due_notifications"
        private const val NOTIFICATION_ID = 3201
    }
}
