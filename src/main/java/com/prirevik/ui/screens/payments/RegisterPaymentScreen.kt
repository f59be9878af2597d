/*
 * Shows a form for recording a payment against one loan. When `loanId` changes, it loads the loan,
 * the client name and the pending installments through the view model. On every recomposition it
 * derives the parsed amount, the loan balance, the first installment's due amount and how many
 * installments the amount reaches. It uses these to show a split notice or an excess warning and
 * to enable the save button. On save it re-parses the input, builds a note and calls
 * `registerPayment` with a Toast-showing callback. It then calls `onPaymentRegistered` as soon as
 * that call returns, not from any callback.
 */
package com.prirevik.ui.screens.payments

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.data.local.entity.InstallmentEntity
import com.prirevik.data.local.entity.LoanEntity

/**
 * Stateless apart from local `remember` state. All loan data arrives through the `viewModel`
 * suspend-style getters called from the effect below, and navigation is left to the two callbacks.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterPaymentScreen(
    viewModel: PaymentsViewModel,
    loanId: String,
    onBack: () -> Unit,
    onPaymentRegistered: () -> Unit
) {
    // Stays null until the effect loads it. While null, the Scaffold body renders nothing, so the
    // form only appears once a loan is found.
    var loan by remember { mutableStateOf<LoanEntity?>(null) }
    var pendingInstallments by remember { mutableStateOf<List<InstallmentEntity>>(emptyList()) }
    var clientName by remember { mutableStateOf<String?>(null) }

    // Kept as raw text and parsed with `CurrencyFormatter.parseMoneyInput` on each recomposition,
    // so every derived value follows the field as the user types.
    var amountStr by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // Holds either "CASH" or "TRANSFER", set by the radio buttons and passed as-is to
    // `registerPayment`.
    var method by remember { mutableStateOf("CASH") }
    val context = LocalContext.current

    // Keyed on `loanId`, so it reruns when the screen is shown for another loan. The client name
    // and installments are fetched only when the loan lookup returns non-null.
    LaunchedEffect(loanId) {
        loan = viewModel.getLoanById(loanId)
        loan?.let { currentLoan ->
            clientName = viewModel.getClientNameById(currentLoan.clientId)
            pendingInstallments = viewModel.getPendingInstallmentsByLoanId(currentLoan.id)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Registrar pago") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        loan?.let { currentLoan ->
            val amount = CurrencyFormatter.parseMoneyInput(amountStr)
            // A negative stored balance is clamped to zero, which makes `canSubmit` false.
            val loanBalance = currentLoan.pendingAmount.coerceAtLeast(0.0)
            // Uses the first installment in list order. The split and note logic therefore assume
            // the list comes sorted by due order. With no pending installments it falls back to
            // the whole balance.
            val firstDueAmount = pendingInstallments.firstOrNull()?.pendingAmount?.coerceAtLeast(0.0) ?: loanBalance
            val coveredInstallments = countCoveredInstallments(
                paymentAmount = amount,
                installments = pendingInstallments
            )
            // Example: installments of 8000, 8000 and 8000, balance 24000 and amount 20000 give
            // true, and `countCoveredInstallments` reports 3. An amount of 8000 or less gives
            // false.
            val willSplitAcrossInstallments = amount > firstDueAmount && amount <= loanBalance
            // Example: amount 30000 with balance 24000 gives 6000, which triggers the error card
            // below. Amounts within the balance give 0.
            val excessAmount = (amount - loanBalance).coerceAtLeast(0.0)
            // Drives the button's enabled state, so zero, over-balance or fully paid cases cannot
            // be submitted.
            val canSubmit = amount > 0 && amount <= loanBalance && loanBalance > 0

            Column(
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                Text(
                    text = "Cliente: ${clientName ?: "Cliente no encontrado"}",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )

                // Summary card showing the first installment's due amount and the total
                // outstanding balance.
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = MaterialTheme.shapes.medium,
                    tonalElevation = 1.dp
                ) {
                    Column(
                        modifier = Modifier.padding(14.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("Cuota actual pendiente")
                            Text(
                                text = CurrencyFormatter.formatMoney(firstDueAmount),
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                            Text("Balance pendiente")
                            Text(
                                text = CurrencyFormatter.formatMoney(loanBalance),
                                fontWeight = FontWeight.SemiBold
                            )
                        }
                    }
                }

                OutlinedTextField(
                    value = amountStr,
                    onValueChange = { amountStr = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Monto recibido") },
                    placeholder = { Text("Ej: 8000 o 208000") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                // Echoes the parsed value so the user can see how the typed text was interpreted,
                // including 0 for text that does not parse to a positive amount.
                Text(
                    text = "Monto a registrar: ${CurrencyFormatter.formatMoney(amount)}",
                    color = MaterialTheme.colorScheme.primary,
                    style = MaterialTheme.typography.bodySmall
                )

                // The count shown includes a partly reached last installment, because the helper
                // counts any installment the remaining amount touches.
                if (willSplitAcrossInstallments) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.primaryContainer
                    ) {
                        Text(
                            text = "Abono adelantado: este pago se dividira en $coveredInstallments cuotas, siguiendo el orden de fecha. Cada cuota quedara con su propio registro de pago.",
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.onPrimaryContainer,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                // Only informational. The button is already disabled for this case by `canSubmit`.
                if (excessAmount > 0.0) {
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = MaterialTheme.shapes.medium,
                        color = MaterialTheme.colorScheme.errorContainer
                    ) {
                        Text(
                            text = "El monto supera el balance pendiente. Registra maximo ${CurrencyFormatter.formatMoney(loanBalance)}. El sobrante ${CurrencyFormatter.formatMoney(excessAmount)} debe devolverse o manejarse fuera de este prestamo.",
                            modifier = Modifier.padding(12.dp),
                            color = MaterialTheme.colorScheme.onErrorContainer,
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                Text("Metodo de pago", fontWeight = FontWeight.Medium)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selected = method == "CASH", onClick = { method = "CASH" })
                    Text("Efectivo")
                    Spacer(modifier = Modifier.width(16.dp))
                    RadioButton(selected = method == "TRANSFER", onClick = { method = "TRANSFER" })
                    Text("Transferencia")
                }

                OutlinedTextField(
                    value = note,
                    onValueChange = { note = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Nota opcional") }
                )

                Spacer(modifier = Modifier.height(8.dp))

                Button(
                    onClick = {
                        val finalAmount = CurrencyFormatter.parseMoneyInput(amountStr)
                        if (finalAmount > 0 && finalAmount <= loanBalance) {
                            val noteParts = mutableListOf<String>()
                            // The user's note is trimmed and added only when it has visible text.
                            note.trim().takeIf { it.isNotBlank() }?.let(noteParts::add)
                            // A fixed advance-payment remark is appended whenever the amount
                            // exceeds the first due amount. The parts are joined with " | ", and
                            // `combinedNote` becomes null when there are no parts.
                            if (finalAmount > firstDueAmount) {
                                noteParts.add("Abono adelantado aplicado a proximas cuotas.")
                            }
                            val combinedNote = noteParts.joinToString(" | ").takeIf { it.isNotBlank() }
                            // The trailing lambda only shows a failure Toast. Success handling is
                            // not tied to it.
                            viewModel.registerPayment(currentLoan, finalAmount, method, combinedNote) {
                                Toast.makeText(context, "No se pudo registrar el pago.", Toast.LENGTH_LONG).show()
                            }
                            // Runs right after `registerPayment` returns, so navigation can happen
                            // before the failure callback shows its Toast.
                            onPaymentRegistered()
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = canSubmit
                ) {
                    Text("Guardar pago")
                }
            }
        }
    }
}

/**
 * Counts how many installments, in list order, the payment reaches; at least one for a positive amount.
 */
private fun countCoveredInstallments(
    paymentAmount: Double,
    installments: List<InstallmentEntity>
): Int {
    // Zero or negative payments cover nothing and return 0 directly, bypassing the minimum of one
    // below.
    if (paymentAmount <= 0.0) return 0

    var remaining = paymentAmount
    var covered = 0
    installments.forEach { installment ->
        if (remaining <= 0.0) return@forEach
        val dueAmount = installment.pendingAmount.coerceAtLeast(0.0)
        // Installments with nothing pending, after clamping negatives to zero, are skipped and not
        // counted.
        if (dueAmount <= 0.0) return@forEach
        covered += 1
        // An installment counts as covered even if only part of it is reached. With 8000, 8000 and
        // 8000 and a payment of 20000, remaining goes 12000, 4000, then -4000, giving 3.
        remaining -= dueAmount
    }
    // Guarantees 1 for a positive amount even when the list is empty or every installment has zero
    // due, matching the single-record case.
    return covered.coerceAtLeast(1)
}
