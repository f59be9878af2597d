/*
 * Launches MainActivity under Robolectric in two states. With no session it must show the login
 * screen and have enqueued both the immediate and the periodic sync and collection-notification
 * work. With a registered session it must show the dashboard.
 */
package com.prirevik

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkManager
import com.prirevik.notifications.CollectionNotificationScheduler
import com.prirevik.sync.SyncScheduler
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J1: the app's start, logged out and logged in. */
@RunWith(RobolectricTestRunner::class)
class StartAppTest : AppTest() {
    /**
     * The rule is empty because each test starts the activity itself through ActivityScenario.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Waits up to ten seconds for any node with this text.
     */
    private fun shown(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun loggedOutStartShowsLoginWithWorkEnqueued() = ActivityScenario.launch(MainActivity::class.java).use {
        shown("Iniciar sesión")
        val work = WorkManager.getInstance(app)
        // Each unique work name, which is also the assertion message, must have at least one
        // entry.
        listOf(
            SyncScheduler.SYNC_NOW_WORK, SyncScheduler.PERIODIC_SYNC_WORK,
            CollectionNotificationScheduler.RUN_NOW_WORK, CollectionNotificationScheduler.PERIODIC_WORK
        ).forEach { assertTrue(it, work.getWorkInfosForUniqueWork(it).get().isNotEmpty()) }
        // The stub publishes no release, so the update check offers none.
        compose.waitForIdle()
        assertTrue(compose.onAllNodesWithText("Actualizacion disponible").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun loggedInStartShowsDashboard() {
        // The account is registered before launch, so the activity starts with a session.
        registerAndLogIn()
        ActivityScenario.launch(MainActivity::class.java).use {
            shown("Total prestado")
            shown("Ana Prestamista")
        }
    }
}
