/*
 * Drives registration, login and logout through MainActivity's screens against the cloud stub.
 * After each step it checks the stored session through the app's auth repository. Accounts that
 * must already exist are registered and logged out through the repository before the activity
 * starts, so the screens begin at login. Most tests launch through launch, which waits for the
 * login screen before running the body.
 */
package com.prirevik

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.prirevik.sync.SyncScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J2 register, J3 log in, J4 log out, through the app's screens against the stub. */
@RunWith(RobolectricTestRunner::class)
class AuthFlowTest : AppTest() {
    @get:Rule
    val compose = createEmptyComposeRule()

    private fun shown(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun fill(label: String, value: String) = compose.onNodeWithText(label).performTextReplacement(value)
    /**
     * Scrolling first lets the click reach buttons that sit below the visible part of the screen.
     */
    private fun click(text: String) = compose.onNodeWithText(text).performScrollTo().performClick()
    /**
     * runBlocking is needed because getCurrentSession suspends; each call reads the session
     * afresh.
     */
    private fun session() = runBlocking { app.authRepository.getCurrentSession() }

    /** An account the stub already holds, with no session on the phone. */
    private fun existingAccount(email: String) {
        registerAndLogIn(email)
        runBlocking { app.authRepository.logout() }
    }

    /**
     * use closes the scenario after the test body, so the activity is torn down even when an
     * assertion fails.
     */
    private fun launch(test: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { shown("Iniciar sesión"); test(it) }

    @Test
    fun registerSavesSessionAndShowsDashboard() = launch {
        click("Crear cuenta")
        fill("Nombre", "Berta Prestamista")
        fill("Correo electrónico", "berta@example.com")
        fill("Contraseña", "clave123")
        click("Registrarse")
        shown("Total prestado")
        assertEquals("berta@example.com", session().email)
        assertTrue(session().isLoggedIn)
    }

    @Test
    fun refusedRegisterShowsItsMessage() {
        existingAccount("tomada@example.com")
        launch {
            click("Crear cuenta")
            fill("Nombre", "Otra")
            fill("Correo electrónico", "tomada@example.com")
            click("Registrarse")
            // The first submit has no password, so the form's own empty-field message is expected.
            // The second submit, with a password, gets the stub's refusal for the address that is
            // already taken.
            shown("Completa todos los campos")
            fill("Contraseña", "clave456")
            click("Registrarse")
            shown("Este correo ya está registrado.")
            assertFalse(session().isLoggedIn)
        }
    }

    @Test
    fun loginSavesSessionStartsSyncAndShowsDashboard() {
        existingAccount("luis@example.com")
        launch {
            val work = WorkManager.getInstance(app)
            // The ids of sync-now work that already exists are recorded, so the check below counts
            // only work enqueued by this login and not by the earlier registration.
            val before = work.getWorkInfosForUniqueWork(SyncScheduler.SYNC_NOW_WORK).get().map { it.id }
            fill("Correo electrónico", "luis@example.com")
            fill("Contraseña", "clave123")
            click("Iniciar sesión")
            shown("Total prestado")
            assertTrue(session().isLoggedIn)
            // The test WorkManager runs work only when a test meets its constraints, so the new
            // request is expected to still be ENQUEUED.
            assertTrue(work.getWorkInfosForUniqueWork(SyncScheduler.SYNC_NOW_WORK).get()
                .any { it.id !in before && it.state == WorkInfo.State.ENQUEUED })
        }
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        existingAccount("rosa@example.com")
        launch {
            fill("Correo electrónico", "rosa@example.com")
            fill("Contraseña", "equivocada")
            click("Iniciar sesión")
            shown("Correo o contraseña incorrectos.")
            assertFalse(session().isLoggedIn)
        }
    }

    @Test
    fun logoutClearsSessionAndBackStack() {
        registerAndLogIn("marta@example.com")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            shown("Total prestado")
            click("Configuración")
            click("Cerrar sesion")
            shown("Iniciar sesión")
            assertFalse(session().isLoggedIn)
            // After logout, the login screen must be the only destination left: pressing back
            // finishes the activity instead of returning to the dashboard.
            scenario.onActivity {
                it.onBackPressedDispatcher.onBackPressed()
                assertTrue(it.isFinishing)
            }
        }
    }
}
