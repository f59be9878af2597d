/*
 * Runs MainActivity under Robolectric with an empty compose rule, so each test first seeds an
 * account and data through the app's repositories and use cases and only then launches its own
 * ActivityScenario. One test opens the Welcome route through a deep-link intent. A second stores a
 * loan with a partial payment and reads the figure shown beside each Dashboard label. The third
 * taps each Dashboard button, waits for a text of the target screen and presses back before the
 * next one. Every check first waits through shown, which polls the semantics tree.
 */
package com.prirevik

import android.content.Intent
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.test.core.app.ActivityScenario
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.domain.model.auth.UserSession
import com.prirevik.navigation.Screen
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J5 (the Welcome route) and J6 (the Dashboard's figures and buttons). */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : AppTest() {
    /**
     * The empty rule owns no activity; it attaches to whatever ActivityScenario launches, so the
     * account can be registered before MainActivity starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * Polls for at least one node whose whole text equals this string, for up to 10,000 ms;
     * waitUntil throws when time runs out, failing the test.
     */
    private fun shown(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Opened at the Welcome route the way an explicit deep link opens it (the graph, then the
     * destination); Comenzar leads on. Logged out, the graph's own guard shows Login at once.
     */
    @Test
    fun welcomeLeadsToDashboardWhenLoggedIn() {
        registerAndLogIn("bienvenida@example.com")
        // The id array follows the KDoc's order, graph then destination; the destination entry
        // uses the hash of createRoute(route), the same id Navigation gives a route destination,
        // so no id is hard-coded.
        val intent = Intent(app, MainActivity::class.java).putExtra(
            NavController.KEY_DEEP_LINK_IDS, intArrayOf(0, NavDestination.createRoute(Screen.Welcome.route).hashCode())
        )
        // use closes the scenario when the block ends, even if a wait or assertion throws.
        ActivityScenario.launch<MainActivity>(intent).use {
            shown("Comenzar")
            compose.onNodeWithText("Comenzar").performClick()
            // Only the Dashboard shows this label, so seeing it proves the tap on Comenzar
            // navigated there.
            shown("Total prestado")
        }
    }

    /**
     * runBlocking makes every insert finish before the caller launches the activity that reads
     * them.
     */
    private fun addLoanWithPayment(session: UserSession) = runBlocking {
        // The start date is taken relative to now, so the overdue, today and upcoming split holds
        // on whatever day the test runs.
        val now = System.currentTimeMillis()
        app.clientRepository.insertClient(
            ClientEntity("c1", session.userId, "c1", "Carlos", null, null, null, null, null, true, now, now)
        )
        // Seven daily installments of 300 from four days ago: three overdue, one today, three upcoming.
        app.createLoanUseCase.execute(
            session.userId, "c1", 1500.0, 7, 300.0, "DAILY", now - TimeUnit.DAYS.toMillis(4),
            false, 0, "NONE", 0.0, null
        )
        // first() takes the flow's current list; single() fails unless the user has exactly one
        // loan.
        val loan = app.loanRepository.getAllLoans(session.userId).first().single()
        // Pays the first installment and half of the second.
        app.registerPaymentUseCase.execute(session.userId, loan, 450.0, "CASH", null)
    }

    @Test
    fun dashboardShowsLenderTotalsAndCounts() {
        addLoanWithPayment(registerAndLogIn("cifras@example.com"))
        ActivityScenario.launch(MainActivity::class.java).use {
            // Waits for a header text and then the first figure label, so the Dashboard has loaded
            // before any value is read.
            shown("Ana Prestamista")
            shown("Total prestado")
            // Worked figures: 7 × 300 = 2,100 to collect, minus 450 paid, leaves 1,650 pending;
            // due today is installment 2's remaining 150 plus 300 for installment 3 plus 300 for
            // today's installment 4, which makes 750; installments 2 and 3 are still unpaid and
            // overdue, which makes 2.
            listOf(
                "Total prestado" to "RD$1,500.00", "Total cobrado" to "RD$450.00",
                "Pendiente por cobrar" to "RD$1,650.00", "Monto a cobrar hoy" to "RD$750.00",
                "Cobros vencidos" to "2", "Cobros de hoy" to "1", "Próximos cobros" to "3"
            ).forEach { (label, value) -> assertEquals(label, value, valueBeside(label)) }
        }
    }

    /**
     * Takes the label's node, moves to its parent and returns the text of the sibling right after
     * the label; it only works if the value is the next child of the same parent, and it throws if
     * the label has no parent or is the last child.
     */
    private fun valueBeside(label: String): String {
        val node = compose.onNodeWithText(label).fetchSemanticsNode()
        val row = node.parent!!.children
        return row[row.indexOfFirst { it.id == node.id } + 1].config[SemanticsProperties.Text].joinToString()
    }

    /**
     * Each round waits for the Dashboard, opens one screen and goes back, so the pairs are checked
     * one after another from the same starting screen.
     */
    @Test
    fun dashboardButtonsOpenTheirScreens() {
        registerAndLogIn("botones@example.com")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            listOf(
                "Nuevo cliente" to "Teléfono", "Nuevo préstamo" to "Buscar", "Registrar pago" to "Buscar",
                "Préstamos" to "No hay préstamos registrados.", "Cobros del día" to "Cobros del Dia",
                "Configuración" to "Cerrar sesion"
            ).forEach { (button, screen) ->
                shown("Total prestado")
                // performScrollTo brings buttons below the fold into view; it fails if the button
                // has no scrollable ancestor.
                compose.onNodeWithText(button).performScrollTo().performClick()
                shown(screen)
                // onActivity runs the back press on the main thread, popping back to the Dashboard
                // that the next round waits for.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }
}
