package com.prirevik

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.prirevik.data.local.entity.SyncStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J15: the Settings screen saves the lender's data and syncs on demand. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest : LoggedInUiTest() {
    private fun stored() = runBlocking { app.settingsRepository.getSettings(session.userId).first() }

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
        startOnDashboard()
        tap("Configuración", scroll = true)
        // The session reaches the screen's view model after the first frame; saving before it does nothing.
        awaitText("Correo: ${session.email}")

        save("   ")
        save("Cobros Ana", "300 555 1234")
        // The save resumes on the main looper, which compose.waitUntil does not run, so AppTest's wait is used.
        waitUntil { stored()?.lenderName == "Cobros Ana" }
        val first = stored()!!
        assertEquals("300 555 1234", first.phone)
        // Still a new row: the blank name wrote nothing before it.
        assertEquals(SyncStatus.PENDING_CREATE, first.syncStatus)

        save("Cobros Ana María")
        waitUntil { stored()?.lenderName == "Cobros Ana María" }
        assertEquals(first.id, stored()!!.id)
        assertEquals(SyncStatus.PENDING_UPDATE, stored()!!.syncStatus)

        compose.onNodeWithText("Sincronizar ahora").performScrollTo().performClick()
        awaitText("Sincronización completada.")
        assertEquals(SyncStatus.SYNCED, stored()!!.syncStatus)
    }
}
