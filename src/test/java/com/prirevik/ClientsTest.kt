/*
 * Exercises the clients list, the add and edit form and the client detail screen through the UI.
 * It checks both what is shown and what the client repository stores for the session's user. The
 * list test seeds four clients and expects only the active, undeleted ones to be listed and found
 * by name or phone. The form test checks validation, PENDING_CREATE on insert and PENDING_UPDATE
 * on edit. The detail test seeds a loan through the use case and follows each way out of the
 * detail screen.
 */
package com.prirevik

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.SyncStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J7 clients list and search, J8 add and edit a client, J9 client detail. */
@RunWith(RobolectricTestRunner::class)
class ClientsTest : LoggedInUiTest() {
    /**
     * first() takes the flow's current emission, so each call is a fresh snapshot of the stored
     * rows.
     */
    private fun stored(): List<ClientEntity> = runBlocking { app.clientRepository.getAllClients(session.userId).first() }

    /**
     * This returns at once instead of waiting, so it suits checks made after a wait and conditions
     * inside waitUntil.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    private fun openClients() {
        // The list is reached from the dashboard's "Nuevo préstamo" entry, and the "Buscar" field
        // marks arrival.
        tap("Nuevo préstamo", scroll = true)
        awaitText("Buscar")
    }

    private fun search(query: String) {
        compose.onNodeWithText("Buscar").performTextReplacement(query)
        compose.waitForIdle()
    }

    @Test
    fun activeClientsAreListedAndSearchNarrowsByNameOrPhone() {
        startOnDashboard()
        addClient("Ana Gómez", "8095551111")
        addClient("Beto Ruiz", "8295552222")
        addClient("Carla Inactiva", "8095553333", active = false)
        addClient("Dario Borrado", "8095553334", deletedAt = System.currentTimeMillis())
        openClients()
        awaitText("Ana Gómez")
        assertTrue(shown("Beto Ruiz"))
        // Both inactive and soft-deleted clients are left out of the list.
        assertTrue(!shown("Carla Inactiva") && !shown("Dario Borrado"))

        search("beto")
        compose.waitUntil(10_000) { !shown("Ana Gómez") }
        assertTrue(shown("Beto Ruiz"))
        // "1111" occurs only in Ana's phone, 8095551111, so Beto must drop out.
        search("1111")
        compose.waitUntil(10_000) { !shown("Beto Ruiz") }
        assertTrue(shown("Ana Gómez"))
        // "555333" occurs in both 8095553333 and 8095553334, which belong only to the hidden
        // clients. The empty result shows that search never brings them back.
        search("555333")
        awaitText("No hay clientes.")
    }

    @Test
    fun clientIsAddedAsPendingCreateAndEditedAsPendingUpdate() {
        startOnDashboard()
        tap("Nuevo cliente", scroll = true)
        awaitText("Nombre")
        compose.waitForIdle()
        tap("Guardar", scroll = true)
        awaitText("El nombre es obligatorio.")
        // The empty-name submit is rejected before anything is written.
        assertTrue(stored().isEmpty())

        compose.onNodeWithText("Nombre").performTextInput("Marta Díaz")
        compose.onNodeWithText("Teléfono").performTextInput("8091234567")
        compose.onNodeWithText("Dirección").performTextInput("Calle 5")
        compose.onNodeWithText("Documento").performTextInput("001-0000001-1")
        tap("Guardar", scroll = true)
        compose.waitUntil(10_000) { stored().isNotEmpty() }
        val added = stored().single()
        // Notes is never filled in, so it must be stored as null.
        assertEquals(listOf("Marta Díaz", "8091234567", "Calle 5", "001-0000001-1", null),
            listOf(added.name, added.phone, added.address, added.documentId, added.notes))
        assertEquals(SyncStatus.PENDING_CREATE, added.syncStatus)
        assertTrue(added.isActive)

        awaitText("Nuevo préstamo")
        openClients()
        tap("Marta Díaz")
        tapIcon("Editar Cliente")
        awaitText("Editar cliente")
        compose.waitUntil(10_000) { shown("8091234567") }
        compose.onNodeWithText("Marta Díaz").performTextReplacement("Marta Díaz Peña")
        // Clearing the phone must store null, as the expected copy below shows.
        compose.onNodeWithText("8091234567").performTextReplacement("")
        tap("Guardar", scroll = true)
        compose.waitUntil(10_000) { stored().single().name == "Marta Díaz Peña" }
        val edited = stored().single()
        // The edited row must equal the added one except for name, phone, updatedAt and sync
        // status, so every other field, id included, must survive the edit. updatedAt is copied
        // from the result, so its exact value is not checked.
        assertEquals(added.copy(name = "Marta Díaz Peña", phone = null, updatedAt = edited.updatedAt,
            syncStatus = SyncStatus.PENDING_UPDATE), edited)
        awaitText("Marta Díaz Peña")
    }

    @Test
    fun clientDetailShowsCardAndLoansAndLeadsToLoanEditAndNewLoan() {
        startOnDashboard()
        val ana = addClient("Ana Gómez", "8095551111", "Calle 1", "001-1234567-8")
        runBlocking {
            // Two installments of 600 give the RD$1,200.00 that is checked next to RD$1,000.00.
            app.createLoanUseCase.execute(session.userId, ana.id, 1000.0, 2, 600.0, "MONTHLY",
                System.currentTimeMillis(), false, 0, "NONE", 0.0, null)
        }
        openClients()
        tap("Ana Gómez")
        awaitText("Cédula: 001-1234567-8")
        assertTrue(shown("8095551111") && shown("Dirección: Calle 1"))
        awaitText("2 cuotas de RD$600.00 - Mensual")
        assertTrue(shown("RD$1,000.00") && shown("Activo") && shown("RD$1,200.00"))

        tap("2 cuotas de RD$600.00 - Mensual")
        awaitText("Detalle del préstamo")
        // Each way out of the detail screen is checked in turn, returning each time with "Volver".
        tapIcon("Volver")
        tapIcon("Editar Cliente")
        awaitText("Editar cliente")
        compose.waitUntil(10_000) { shown("Ana Gómez") }
        tapIcon("Volver")
        tapIcon("Nuevo Préstamo")
        // The new-loan form opens with this client already chosen.
        awaitText("Cliente: Ana Gómez")
    }
}
