package com.prirevik

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.domain.model.auth.UserSession
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15: the Settings screen saves the lender's data and syncs on demand. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : AppTest() {
    private lateinit var session: UserSession

    @get:Rule(order = 0)
    val logIn = object : ExternalResource() {
        override fun before() {
            session = registerAndLogIn("ajustes@example.com")
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private fun stored() = runBlocking { app.settingsRepository.getSettings(session.userId).first() }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    private fun save(name: String, phone: String? = null) {
        compose.onNodeWithText("Nombre del prestamista").performScrollTo().performTextClearance()
        compose.onNodeWithText("Nombre del prestamista").performTextInput(name)
        if (phone != null) {
            compose.onNodeWithText("Teléfono").performScrollTo().performTextClearance()
            compose.onNodeWithText("Teléfono").performTextInput(phone)
        }
        compose.onNodeWithText("Guardar cambios").performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun lenderDataIsSavedAndSyncNowCompletes() {
        // The start-up restore must be done before typing, or its writes reset the fields.
        compose.waitUntil(10_000) { app.syncRepository.getLastSyncAt(session.userId) != null }
        waitForText("Configuración")
        compose.onNodeWithText("Configuración").performScrollTo().performClick()
        waitForText("Guardar cambios")

        save("   ")
        save("Cobros Ana", "300 555 1234")
        compose.waitUntil(10_000) { stored()?.lenderName == "Cobros Ana" }
        val first = stored()!!
        assertEquals("300 555 1234", first.phone)
        // Still a new row: the blank name wrote nothing before it.
        assertEquals(SyncStatus.PENDING_CREATE, first.syncStatus)

        save("Cobros Ana María")
        compose.waitUntil(10_000) { stored()?.lenderName == "Cobros Ana María" }
        assertEquals(first.id, stored()!!.id)
        assertEquals(SyncStatus.PENDING_UPDATE, stored()!!.syncStatus)

        compose.onNodeWithText("Sincronizar ahora").performScrollTo().performClick()
        waitForText("Sincronización completada.")
        assertEquals(SyncStatus.SYNCED, stored()!!.syncStatus)
    }
}
