/*
 * Builds on LoggedInUiTest, so each test begins with MainActivity open on a new logged-in account.
 * One test fills the new-loan form, first with a zero amount that must be refused, then with a
 * valid amount. It then reads back the stored loan and its four weekly installments. The other two
 * tests store loans through createLoanUseCase and check what the loans list and the loan detail
 * screen show. The helpers read repository flows with first() inside runBlocking, taking one
 * snapshot rather than observing changes.
 */
package com.prirevik

import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import com.prirevik.core.format.DateFormatter
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.LoanEntity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J10 create a loan, J11 loans list, J12 loan detail. */
@RunWith(RobolectricTestRunner::class)
class LoansTest : LoggedInUiTest() {
    /**
     * Milliseconds in a day, as a Long so arithmetic with currentTimeMillis stays Long.
     */
    private val day = 24L * 60 * 60 * 1000

    private fun loansOf(client: ClientEntity): List<LoanEntity> =
        runBlocking { app.loanRepository.getLoansByClientId(client.id, session.userId).first() }

    private fun installmentsOf(loan: LoanEntity) =
        runBlocking { app.loanRepository.getInstallmentsByLoanId(loan.id, session.userId).first() }

    /**
     * Principal is always 1000.0 and grace days always 1, whatever lateFee says; single() fails if
     * the client already had a loan.
     */
    private fun createLoan(client: ClientEntity, frequency: String, count: Int, amount: Double, start: Long,
                           lateFee: Boolean = false, lateFeeType: String = "NONE", lateFeeValue: Double = 0.0): LoanEntity {
        runBlocking {
            app.createLoanUseCase.execute(session.userId, client.id, 1000.0, count, amount, frequency, start,
                lateFee, 1, lateFeeType, lateFeeValue, null)
        }
        return loansOf(client).single()
    }

    /**
     * Finds the field by its label text, scrolls to it and replaces its whole content, so earlier
     * input never mixes with the new value.
     */
    private fun field(label: String, text: String) {
        compose.onNodeWithText(label).performScrollTo().performTextReplacement(text)
    }

    @Test
    fun weeklyLoanOfFourInstallmentsIsCreatedFromTheForm() {
        startOnDashboard()
        val ana = addClient("Ana Gómez", "8095551111")
        tap("Nuevo préstamo", scroll = true)
        tap("Ana Gómez")
        tapIcon("Nuevo Préstamo")
        awaitText("Cliente: Ana Gómez")
        compose.waitForIdle()

        // A zero amount makes the form refuse creation, so the first tap on Crear préstamo must
        // show the error and store nothing.
        field("Monto prestado", "0")
        field("Número de cuotas", "4")
        field("Valor de la cuota", "300")
        tap("Semanal", scroll = true)
        field("Fecha de inicio (dd/MM/yyyy)", "01/03/2030")
        tap("Cobrar mora", scroll = true)
        field("Días de gracia", "2")
        field("Valor de la mora", "5")
        tap("Crear préstamo", scroll = true)
        awaitText("El monto, las cuotas y el valor de la cuota deben ser mayores que cero.")
        assertTrue(loansOf(ana).isEmpty())

        // The form must parse currency text with a thousands separator as 1000; then 4 × 300 =
        // 1,200 to collect, 1,200 pending and 200 profit.
        field("Monto prestado", "RD$1,000")
        tap("Crear préstamo", scroll = true)
        // Creation happens after the tap returns, so the test polls the repository instead of
        // reading it once.
        compose.waitUntil(10_000) { loansOf(ana).isNotEmpty() }
        val loan = loansOf(ana).single()
        assertEquals(listOf(1000.0, 1200.0, 1200.0, 200.0, 0.0),
            listOf(loan.principalAmount, loan.totalToCollect, loan.pendingAmount, loan.estimatedProfit, loan.totalPaid))
        // From a start of 01/03/2030, weekly installments fall due on the 8th, 15th, 22nd and
        // 29th, and the loan's end date equals the last due date.
        assertEquals(listOf("WEEKLY", "ACTIVE", "01/03/2030", "29/03/2030"),
            listOf(loan.paymentFrequency, loan.status, DateFormatter.formatDate(loan.startDate), DateFormatter.formatDate(loan.endDate)))
        // No fee type was picked in the form, yet the stored type must be PERCENT, with the grace
        // days and value typed above.
        assertEquals(listOf(true, 2, "PERCENT", 5.0),
            listOf(loan.lateFeeEnabled, loan.lateFeeGraceDays, loan.lateFeeType, loan.lateFeeValue))
        val installments = installmentsOf(loan)
        assertEquals(listOf(1, 2, 3, 4), installments.map { it.installmentNumber })
        assertEquals(listOf("08/03/2030", "15/03/2030", "22/03/2030", "29/03/2030"),
            installments.map { DateFormatter.formatDate(it.dueDate) })
        assertTrue(installments.all { it.amount == 300.0 && it.pendingAmount == 300.0 && it.status == "PENDING" })
        awaitText("4 cuotas de RD$300.00 - Semanal")
    }

    @Test
    fun loansListShowsClientStatusAndBalanceAndOpensDetail() {
        startOnDashboard()
        val ana = addClient("Ana Gómez", "8095551111")
        val beto = addClient("Beto Ruiz", "8295552222")
        createLoan(ana, "WEEKLY", 4, 300.0, System.currentTimeMillis())
        val paid = createLoan(beto, "MONTHLY", 2, 600.0, System.currentTimeMillis())
        // Only the loan row is changed to paid; its installments are left as created.
        runBlocking { app.loanRepository.updateLoan(paid.copy(status = "PAID", totalPaid = 1200.0, pendingAmount = 0.0)) }

        tap("Préstamos", scroll = true)
        awaitText("Ana Gómez")
        // Ana's loan should show 4 × 300 = 1,200 pending and Beto's 0.00 after the update, beside
        // one Activo and one Pagado status.
        assertTrue(listOf("Beto Ruiz", "Activo", "Pagado", "RD$1,200.00", "RD$0.00", "Prestado RD$1,000.00 - Semanal")
            .all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() })
        tap("Ana Gómez")
        awaitText("Detalle del préstamo")
        awaitText("Semanal")
    }

    @Test
    fun loanDetailShowsFiguresLateFeesAndInstallmentsAndGoesToPayment() {
        startOnDashboard()
        val ana = addClient("Ana Gómez", "8095551111")
        // Weekly from ten days ago, the first installment fell due seven days ago and the second
        // falls due in four days, so only the first is overdue.
        val loan = createLoan(ana, "WEEKLY", 3, 400.0, System.currentTimeMillis() - 10 * day, true, "FIXED", 50.0)
        val first = installmentsOf(loan).first()

        tap("Préstamos", scroll = true)
        tap("Ana Gómez")
        awaitText("RD$50.00 despues de 1 dia de gracia")
        // 3 × 400 = 1,200 is expected exactly twice, as nothing has been paid.
        assertEquals(2, compose.onAllNodesWithText("RD$1,200.00").fetchSemanticsNodes().size)
        // 200 is the 1,200 to collect minus the 1,000 lent.
        assertTrue(listOf("Activo", "RD$1,000.00", "RD$200.00", "3 x RD$400.00", "Semanal", "RD$50.00")
            .all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() })

        val row = "Cuota #1 - ${DateFormatter.formatDate(first.dueDate)}"
        // The scrollable container scrolls until the first installment's row exists, so the row is
        // found even if it has not been composed yet.
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(row))
        // Seven days overdue is past the one grace day, so the fixed fee of 50 shows on that row.
        assertTrue(listOf("Pendiente", "Mora RD$50.00").all { compose.onAllNodes(hasText(it)).fetchSemanticsNodes().isNotEmpty() })

        tap("Registrar pago")
        awaitText("Monto recibido")
    }
}
