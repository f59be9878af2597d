package com.prirevik.ui.screens.loans

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DisplayTextFormatter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val FREQUENCIES = listOf("DAILY", "WEEKLY", "BIWEEKLY", "MONTHLY")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AddLoanScreen(
    viewModel: LoansViewModel,
    clientId: String,
    onBack: () -> Unit
) {
    val context = LocalContext.current
    val dateFormat = remember { SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).apply { isLenient = false } }
    var clientName by remember { mutableStateOf<String?>(null) }
    var principalStr by remember { mutableStateOf("") }
    var countStr by remember { mutableStateOf("") }
    var installmentStr by remember { mutableStateOf("") }
    var frequency by remember { mutableStateOf("DAILY") }
    // Today by default; the user may type another day.
    var startDateStr by remember { mutableStateOf(dateFormat.format(Date())) }
    var lateFeeEnabled by remember { mutableStateOf(false) }
    var graceDaysStr by remember { mutableStateOf("0") }
    var lateFeeType by remember { mutableStateOf("PERCENT") }
    var lateFeeValueStr by remember { mutableStateOf("") }
    var notes by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    LaunchedEffect(clientId) {
        clientName = viewModel.getClientNameById(clientId)
    }

    val principal = CurrencyFormatter.parseMoneyInput(principalStr)
    val count = countStr.trim().toIntOrNull() ?: 0
    val installmentAmount = CurrencyFormatter.parseMoneyInput(installmentStr)

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Nuevo préstamo") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Text("Cliente: ${clientName ?: "Cliente no encontrado"}", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
            MoneyField(principalStr, { principalStr = it }, "Monto prestado")
            OutlinedTextField(
                countStr, { countStr = it }, Modifier.fillMaxWidth(), label = { Text("Número de cuotas") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
            )
            MoneyField(installmentStr, { installmentStr = it }, "Valor de la cuota")
            Text(
                "Total a cobrar: ${CurrencyFormatter.formatMoney(count * installmentAmount)}",
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )

            Text("Frecuencia", fontWeight = FontWeight.Medium)
            FREQUENCIES.forEach { f ->
                ChoiceRow(DisplayTextFormatter.paymentFrequencyToSpanish(f), frequency == f) { frequency = f }
            }

            OutlinedTextField(
                startDateStr, { startDateStr = it }, Modifier.fillMaxWidth(), label = { Text("Fecha de inicio (dd/MM/yyyy)") }, singleLine = true
            )

            Row(
                modifier = Modifier.fillMaxWidth().toggleable(lateFeeEnabled, role = Role.Checkbox) { lateFeeEnabled = it },
                verticalAlignment = Alignment.CenterVertically
            ) {
                Checkbox(checked = lateFeeEnabled, onCheckedChange = null)
                Text("Cobrar mora", modifier = Modifier.padding(start = 8.dp))
            }
            if (lateFeeEnabled) {
                OutlinedTextField(
                    graceDaysStr, { graceDaysStr = it }, Modifier.fillMaxWidth(), label = { Text("Días de gracia") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
                )
                ChoiceRow("Porcentaje", lateFeeType == "PERCENT") { lateFeeType = "PERCENT" }
                ChoiceRow("Monto fijo", lateFeeType == "FIXED") { lateFeeType = "FIXED" }
                MoneyField(lateFeeValueStr, { lateFeeValueStr = it }, "Valor de la mora")
            }

            OutlinedTextField(notes, { notes = it }, Modifier.fillMaxWidth(), label = { Text("Notas") })
            error?.let { Text(it, color = MaterialTheme.colorScheme.error) }

            Button(
                onClick = {
                    val startDate = runCatching { dateFormat.parse(startDateStr.trim()) }.getOrNull()
                    when {
                        principal <= 0 || count <= 0 || installmentAmount <= 0 ->
                            error = "El monto, las cuotas y el valor de la cuota deben ser mayores que cero."
                        startDate == null -> error = "Fecha de inicio no válida (dd/MM/yyyy)."
                        else -> {
                            viewModel.createLoan(
                                clientId = clientId,
                                principalAmount = principal,
                                installmentCount = count,
                                installmentAmount = installmentAmount,
                                paymentFrequency = frequency,
                                startDate = startDate.time,
                                lateFeeEnabled = lateFeeEnabled,
                                lateFeeGraceDays = if (lateFeeEnabled) graceDaysStr.trim().toIntOrNull() ?: 0 else 0,
                                lateFeeType = if (lateFeeEnabled) lateFeeType else "NONE",
                                lateFeeValue = if (lateFeeEnabled) CurrencyFormatter.parseMoneyInput(lateFeeValueStr) else 0.0,
                                notes = notes.trim().ifBlank { null }
                            ) {
                                Toast.makeText(context, "No se pudo crear el préstamo.", Toast.LENGTH_LONG).show()
                            }
                            onBack()
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Crear préstamo")
            }
        }
    }
}

@Composable
private fun MoneyField(value: String, onValueChange: (String) -> Unit, label: String) {
    OutlinedTextField(
        value, onValueChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal)
    )
}

/**
 * A radio option whose whole row, label included, selects it.
 */
@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().selectable(selected, role = Role.RadioButton, onClick = onClick),
        verticalAlignment = Alignment.CenterVertically
    ) {
        RadioButton(selected = selected, onClick = null)
        Text(label, modifier = Modifier.padding(start = 8.dp))
    }
}
