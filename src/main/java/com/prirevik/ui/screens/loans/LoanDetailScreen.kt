package com.prirevik.ui.screens.loans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prirevik.core.finance.LateFeeCalculator
import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DateFormatter
import com.prirevik.core.format.DisplayTextFormatter
import com.prirevik.data.local.entity.LoanEntity

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoanDetailScreen(
    viewModel: LoansViewModel,
    loanId: String,
    onBack: () -> Unit,
    onRegisterPayment: (String) -> Unit
) {
    var loan by remember { mutableStateOf<LoanEntity?>(null) }
    var clientName by remember { mutableStateOf<String?>(null) }
    var isLoading by remember { mutableStateOf(true) }
    val installmentsFlow = remember(loanId) { viewModel.getInstallmentsByLoanId(loanId) }
    val installments by installmentsFlow.collectAsState(emptyList())

    // Reloaded whenever the installments change (a payment updates both), so the figures stay current.
    LaunchedEffect(loanId, installments) {
        loan = viewModel.getLoanById(loanId)
        loan?.let { clientName = viewModel.getClientNameById(it.clientId) }
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Detalle del préstamo") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                }
            )
        },
        bottomBar = {
            loan?.let { l ->
                Button(onClick = { onRegisterPayment(l.id) }, modifier = Modifier.fillMaxWidth().padding(16.dp)) {
                    Text("Registrar pago")
                }
            }
        }
    ) { padding ->
        loan?.let { l ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
                item {
                    Card(
                        modifier = Modifier.fillMaxWidth(),
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)
                    ) {
                        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            Text(clientName ?: "Cliente no encontrado", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                            DetailRow("Estado", DisplayTextFormatter.loanStatusToSpanish(l.status))
                            DetailRow("Monto prestado", CurrencyFormatter.formatMoney(l.principalAmount))
                            DetailRow("Total a cobrar", CurrencyFormatter.formatMoney(l.totalToCollect))
                            DetailRow("Pagado", CurrencyFormatter.formatMoney(l.totalPaid))
                            DetailRow("Balance pendiente", CurrencyFormatter.formatMoney(l.pendingAmount))
                            DetailRow("Ganancia estimada", CurrencyFormatter.formatMoney(l.estimatedProfit))
                            DetailRow("Cuotas", "${l.installmentCount} x ${CurrencyFormatter.formatMoney(l.installmentAmount)}")
                            DetailRow("Frecuencia", DisplayTextFormatter.paymentFrequencyToSpanish(l.paymentFrequency))
                            DetailRow("Inicio", DateFormatter.formatDate(l.startDate))
                            DetailRow("Fin", DateFormatter.formatDate(l.endDate))
                            DetailRow("Regla de mora", LateFeeCalculator.policyText(l))
                            DetailRow("Mora acumulada", CurrencyFormatter.formatMoney(LateFeeCalculator.totalForLoan(l, installments)))
                            l.notes?.takeIf { it.isNotBlank() }?.let { Text("Notas: $it", style = MaterialTheme.typography.bodySmall) }
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Text("Cuotas", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                }
                items(installments, key = { it.id }) { inst ->
                    val lateFee = LateFeeCalculator.calculate(l, inst)
                    Card(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(12.dp),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(Modifier.weight(1f)) {
                                Text("Cuota #${inst.installmentNumber} - ${DateFormatter.formatDate(inst.dueDate)}", fontWeight = FontWeight.SemiBold)
                                Text(DisplayTextFormatter.installmentStatusToSpanish(inst.status), style = MaterialTheme.typography.labelMedium)
                                if (lateFee.applies) {
                                    Text(
                                        "Mora ${CurrencyFormatter.formatMoney(lateFee.amount)}",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.error
                                    )
                                }
                            }
                            Column(horizontalAlignment = Alignment.End) {
                                Text(CurrencyFormatter.formatMoney(inst.amount))
                                Text(
                                    "Pendiente ${CurrencyFormatter.formatMoney(inst.pendingAmount)}",
                                    style = MaterialTheme.typography.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        } ?: Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
            if (isLoading) CircularProgressIndicator() else Text("No se encontró este préstamo.")
        }
    }
}

@Composable
private fun DetailRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}
