/*
 * Shares two top-level helpers. AppTest.createLoan stores a client and one loan through the use
 * case, and waitForText waits until exactly one node matches. PaymentTest runs on a 411 × 1600 dp
 * screen with an empty compose rule, so only its screen test launches MainActivity. The other two
 * tests call registerPaymentUseCase directly under the fixed user id and check how an amount is
 * spread over installments in order and capped at the loan balance.
 */
package com.prirevik

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.prirevik.data.local.AppDatabase
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.LoanEntity
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A client and one loan stored through the app's repository and CreateLoanUseCase. */
fun AppTest.createLoan(
    userId: String, clientName: String, count: Int, amount: Double, frequency: String, start: Long,
    feeType: String = "NONE", graceDays: Int = 0, feeValue: Double = 0.0
): LoanEntity = runBlocking {
    // One timestamp serves as both the client's created and updated time.
    val now = System.currentTimeMillis()
    val clientId = UUID.randomUUID().toString()
    app.clientRepository.insertClient(
        ClientEntity(clientId, userId, clientId, clientName, "809-555-0101", null, null, null, null, true, now, now)
    )
    // The principal is 80 % of the sum of the installments, for example 3 × 100 = 300 gives 240;
    // the late fee is on only when a fee type other than NONE is given.
    app.createLoanUseCase.execute(
        userId, clientId, count * amount * 0.8, count, amount, frequency, start,
        feeType != "NONE", graceDays, feeType, feeValue, null
    )
    // single() fails unless exactly one loan exists for the new client, which a fresh random id
    // ensures after one creation.
    app.loanRepository.getLoansByClientId(clientId, userId).first().single()
}

/**
 * Waits until exactly one node matches, so a text shown twice keeps it waiting until the 10,000 ms
 * timeout.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false): SemanticsNodeInteraction {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().size == 1 }
    return onNodeWithText(text, substring)
}

/** J13: a payment spread over installments in order; the whole balance marks the loan paid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class PaymentTest : AppTest() {
    /**
     * The use-case tests never log in and keep this fixed value; the screen test replaces it with
     * the registered account's id.
     */
    private var userId = "u1"

    /** The activity starts only in the screen test, so no start-up sync runs beside the use-case tests. */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The !! fails the test if the loan is not found for the current user.
     */
    private fun loan(id: String) = runBlocking { app.loanRepository.getLoanById(id, userId)!! }
    private fun installments(loan: LoanEntity) =
        runBlocking { app.loanRepository.getInstallmentsByLoanId(loan.id, userId).first() }
    private fun payments(loan: LoanEntity) =
        runBlocking { app.paymentRepository.getPaymentsByLoanId(loan.id, userId).first() }
    private fun pay(loan: LoanEntity, amount: Double) =
        runBlocking { app.registerPaymentUseCase.execute(userId, loan, amount, "CASH", null) }

    @Test
    fun screenSpreadsPaymentOverNextInstallmentsAndRefusesAmountAboveBalance() {
        // Only this test logs in, and it does so before the launch, so the activity starts with
        // the session.
        userId = registerAndLogIn("pagos@example.com").userId
        ActivityScenario.launch(MainActivity::class.java).use {
            // The loan is stored only once a last-sync time exists for the user.
            compose.waitUntil(10_000) { app.syncRepository.getLastSyncAt(userId) != null }
            val created = createLoan(userId, "Cliente Pago", 3, 1.15, "WEEKLY", System.currentTimeMillis())
            compose.waitForText("Préstamos").performClick()
            compose.waitForText("Cliente Pago").performClick()
            compose.waitForText("Registrar pago").performClick()
            compose.waitForText("Balance pendiente")
            val amount = compose.onNodeWithText("Monto recibido")
            // Three installments of 1.15 leave 3.45 to pay, so 3.46 is just above the balance and
            // must disable saving, while 3.45 is accepted.
            amount.performTextInput("3.46")
            compose.waitForText("El monto supera el balance pendiente", substring = true)
            compose.onNodeWithText("Guardar pago").assertIsNotEnabled()
            amount.performTextReplacement("3.45")
            compose.onNodeWithText("Guardar pago").assertIsEnabled()
            // 2.50 covers 1.15 + 1.15 and leaves 0.20 for the third installment, so it is spread
            // over all three installments.
            amount.performTextReplacement("2.50")
            compose.waitForText("se dividira en 3 cuotas", substring = true)
            compose.onNodeWithText("Guardar pago").performClick()

            // Installments are written last, after the payment rows and the loan.
            waitUntil { installments(created).last().status == "PARTIAL" }
            // The third installment keeps 1.15 − 0.20 = 0.95, which is also the loan's new pending
            // balance.
            val rows = installments(created)
            assertEquals(listOf("PAID", "PAID", "PARTIAL"), rows.map { it.status })
            assertEquals(listOf(0.0, 0.0, 0.95), rows.map { it.pendingAmount })
            // Each installment touched gets its own payment row, keyed here by installment id.
            assertEquals(rows.map { it.id }.zip(listOf(1.15, 1.15, 0.2)).toMap(), payments(created).associate { it.installmentId to it.amount })
            val after = loan(created.id)
            assertEquals(Triple(2.5, 0.95, "ACTIVE"), Triple(after.totalPaid, after.pendingAmount, after.status))
        }
    }

    /**
     * Three installments of 1.10 add up to the 3.30 paid, so the whole loan and every installment
     * must end as PAID.
     */
    @Test
    fun payingTheShownBalanceMarksLoanAndInstallmentsPaid() {
        val created = createLoan(userId, "Cliente Saldo", 3, 1.10, "MONTHLY", System.currentTimeMillis())
        pay(created, 3.30)
        val after = loan(created.id)
        assertEquals("PAID" to 0.0, after.status to after.pendingAmount)
        assertEquals(listOf("PAID", "PAID", "PAID"), installments(created).map { it.status })
        assertEquals(3, payments(created).size)
    }

    @Test
    fun amountIsCappedAtLoanBalanceAndSettledInstallmentsAreSkipped() {
        val created = createLoan(userId, "Cliente Tope", 3, 100.0, "WEEKLY", System.currentTimeMillis())
        val first = installments(created).first()
        // The first installment is written straight through the DAO as settled but still PARTIAL,
        // and the loan is set to 150 paid and 150 pending, so this state comes from neither use
        // case.
        runBlocking {
            AppDatabase.getInstance(app).installmentDao()
                .updateInstallment(first.copy(paidAmount = 100.0, pendingAmount = 0.0, status = "PARTIAL"))
            app.loanRepository.updateLoan(created.copy(totalPaid = 150.0, pendingAmount = 150.0))
        }
        // 1,000 is capped at the 150 balance: the settled first installment is skipped, the second
        // takes 100 and the third the remaining 50.
        pay(loan(created.id), 1000.0)
        // Destructuring fails if fewer than three installments come back.
        val (_, second, third) = installments(created)
        assertEquals(mapOf(second.id to 100.0, third.id to 50.0), payments(created).associate { it.installmentId to it.amount })
        val after = loan(created.id)
        // 150 already paid plus the 150 just applied gives 300 paid and 0 pending, so the loan
        // becomes PAID.
        assertEquals(Triple(300.0, 0.0, "PAID"), Triple(after.totalPaid, after.pendingAmount, after.status))
    }
}
