/*
 * Seeds an account and one loan with five daily installments around today before the activity
 * starts, then checks how the collections screen groups them under its filters. The rule order
 * matters: the loan must exist before createAndroidComposeRule launches MainActivity, so the app
 * opens logged in with the data already stored. The tall screen qualifier leaves room for all five
 * cards at once.
 */
package com.prirevik

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J14: today's collections under their filters, with counts and late fee; the dialog opens the payment screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CollectionsTest : AppTest() {
    @get:Rule(order = 0)
    val loanDueAroundToday = object : ExternalResource() {
        override fun before() {
            val userId = registerAndLogIn("cobros@example.com").userId
            val start = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, -3) }.timeInMillis
            // Daily installments fall due two days ago, yesterday, today, tomorrow and the day after.
            createLoan(userId, "Cliente Cobro", 5, 100.0, "DAILY", start, "PERCENT", graceDays = 1, feeValue = 5.0)
        }
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This clicks the filter's label, then checks each installment number from 1 to 5 for a
     * visible "Cuota #n - " line. The result is the list of installments the filter shows.
     */
    private fun shownInstallments(filter: String): List<Int> {
        compose.onNodeWithText(filter).performClick()
        compose.waitForIdle()
        return (1..5).filter { compose.onAllNodesWithText("Cuota #$it - ", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun filtersShowOverdueTodayAndUpcomingAndDialogOpensPayment() {
        compose.waitForText("Cobros del día").performClick()
        compose.waitForText("Todos (5)")
        // Installments 1 and 2, due two days ago and yesterday, are overdue; 3 is due today; 4 and
        // 5 come later. This matches the counts in each label.
        assertEquals(listOf(1, 2), shownInstallments("Atrasados (2)"))
        // A 5 percent fee on an installment of 100 gives RD$5.00.
        compose.waitForText("Mora RD$5.00")
        assertEquals(listOf(3), shownInstallments("Pendientes de pago hoy (1)"))
        assertEquals(listOf(4, 5), shownInstallments("Proximos (2)"))
        assertEquals(listOf(1, 2, 3, 4, 5), shownInstallments("Todos (5)"))

        // Tapping an installment opens a dialog, and its "Registrar pago" action leads to the
        // payment form for that loan's client.
        compose.onNodeWithText("Cuota #2 - ", substring = true).performClick()
        compose.waitForText("Aviso de pago del cliente")
        compose.onNodeWithText("Registrar pago").performClick()
        compose.waitForText("Monto recibido")
        compose.waitForText("Cliente: Cliente Cobro")
    }
}
