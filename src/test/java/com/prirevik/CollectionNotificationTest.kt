/*
 * Checks that the collection worker posts a notification titled "Cobros pendientes" while an
 * overdue installment exists, and removes it once nothing is owed or the user has logged out. Each
 * step triggers the worker with runNow and then waits, because the work runs in the background.
 * The single client is inserted directly through the repository, and loans are created through the
 * use case with a start date in the past.
 */
package com.prirevik

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.notifications.CollectionNotificationScheduler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J17: CollectionNotificationScheduler runs the worker that posts or cancels "Cobros pendientes". */
@RunWith(RobolectricTestRunner::class)
class CollectionNotificationTest : AppTest() {
    private val day = 24 * 60 * 60 * 1000L

    private fun titles() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE).toString() }

    /**
     * This creates one daily installment of 100 starting daysAgo days back, so it is already past
     * due when the worker runs.
     */
    private fun createOverdueLoan(userId: String, clientId: String, daysAgo: Int) = runBlocking {
        app.createLoanUseCase.execute(
            userId, clientId, 80.0, 1, 100.0, "DAILY", System.currentTimeMillis() - daysAgo * day,
            false, 0, "NONE", 0.0, null
        )
    }

    @Test
    fun overdueInstallmentIsNotifiedAndCancelledWhenPaidOrLoggedOut() {
        // The grant lets the worker post its notification, and the checks expect exactly one
        // title.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val session = registerAndLogIn("cobros@example.com")
        runBlocking {
            app.clientRepository.insertClient(
                ClientEntity("cl-1", session.userId, "cl-1", "Rosa Díaz", null, null, null, null, null, true, 1L, 1L)
            )
        }
        createOverdueLoan(session.userId, "cl-1", daysAgo = 10)
        CollectionNotificationScheduler.runNow(app)
        waitUntil { titles() == listOf("Cobros pendientes") }

        val loan = runBlocking { app.loanRepository.getAllLoans(session.userId).first().single() }
        // Paying 100 covers the single installment of 100 and leaves nothing overdue, so the next
        // run must cancel the notification.
        runBlocking { app.registerPaymentUseCase.execute(session.userId, loan, 100.0, "CASH", null) }
        CollectionNotificationScheduler.runNow(app)
        waitUntil { titles().isEmpty() }

        // A second overdue loan brings the notification back, so the cancel after logout is tested
        // while debt is still outstanding.
        createOverdueLoan(session.userId, "cl-1", daysAgo = 5)
        CollectionNotificationScheduler.runNow(app)
        waitUntil { titles() == listOf("Cobros pendientes") }
        runBlocking { app.authRepository.logout() }
        CollectionNotificationScheduler.runNow(app)
        waitUntil { titles().isEmpty() }
    }
}
