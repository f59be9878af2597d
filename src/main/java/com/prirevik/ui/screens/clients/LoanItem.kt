package com.prirevik.ui.screens.clients

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DateFormatter
import com.prirevik.core.format.DisplayTextFormatter
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.LoanEntity

/**
 * One loan row of a client; the click passes the loan id.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoanItem(loan: LoanEntity, client: ClientEntity, onClick: (String) -> Unit) {
    Card(onClick = { onClick(loan.id) }, modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(Modifier.weight(1f)) {
                Text(CurrencyFormatter.formatMoney(loan.principalAmount), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                Text(
                    "${loan.installmentCount} cuotas de ${CurrencyFormatter.formatMoney(loan.installmentAmount)} - " +
                        DisplayTextFormatter.paymentFrequencyToSpanish(loan.paymentFrequency),
                    style = MaterialTheme.typography.bodySmall
                )
                Text("${client.name} - inicio ${DateFormatter.formatDate(loan.startDate)}", style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(DisplayTextFormatter.loanStatusToSpanish(loan.status), style = MaterialTheme.typography.labelMedium)
                Text(CurrencyFormatter.formatMoney(loan.pendingAmount), color = MaterialTheme.colorScheme.error, fontWeight = FontWeight.Bold)
            }
        }
    }
}
