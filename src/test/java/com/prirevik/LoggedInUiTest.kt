/*
 * Base class for UI tests that need MainActivity already logged in. Rule order 0 registers a
 * random account, then rule order 1 launches the activity, so the activity starts with that
 * session. The helpers wait for a text before tapping it, and addClient writes clients straight
 * through the repository instead of the UI.
 */
package com.prirevik

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.domain.model.auth.UserSession
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.rules.ExternalResource

/** MainActivity started logged in (a fresh account per test); data is added after the start-up restore. */
abstract class LoggedInUiTest : AppTest() {
    /**
     * Set by the logIn rule before the activity starts, so every test body and helper can read it.
     */
    lateinit var session: UserSession

    /**
     * Order 0 makes this run before the compose rule at order 1, which launches the activity; with
     * the order reversed, the activity would start logged out.
     */
    @get:Rule(order = 0)
    val logIn = object : ExternalResource() {
        override fun before() {
            // A random address gives each test its own account, so data from other tests never
            // appears.
            session = registerAndLogIn("u${UUID.randomUUID()}@example.com")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    fun awaitText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the text, optionally scrolls it into view, clicks and waits for idle;
     * onNodeWithText fails if more than one node carries exactly this text.
     */
    fun tap(text: String, scroll: Boolean = false) {
        awaitText(text)
        compose.onNodeWithText(text).apply { if (scroll) performScrollTo() }.performClick()
        compose.waitForIdle()
    }

    fun tapIcon(description: String) {
        compose.onNodeWithContentDescription(description).performClick()
        compose.waitForIdle()
    }

    fun startOnDashboard() {
        // compose.waitUntil drives the frames that start the restore; looper idling alone does not.
        compose.waitUntil(10_000) { app.syncRepository.getLastSyncAt(session.userId) != null }
        // Waits for a Dashboard button, so callers can tap right away.
        awaitText("Nuevo cliente")
    }

    fun addClient(
        name: String, phone: String?, address: String? = null, documentId: String? = null,
        active: Boolean = true, deletedAt: Long? = null
    ): ClientEntity = runBlocking {
        // The same random value serves as both id and uuid, and the entity is returned exactly as
        // inserted.
        val id = UUID.randomUUID().toString()
        val now = System.currentTimeMillis()
        ClientEntity(id, session.userId, id, name, phone, address, documentId, null, null, active, now, now, deletedAt)
            .also { app.clientRepository.insertClient(it) }
    }
}
