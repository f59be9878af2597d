/*
 * Shows a list of loans as tappable cards, each with the client's name, amount lent, payment
 * frequency, status and pending balance. It reads two state streams from LoansViewModel: the
 * loans, and a map from client id to name. Each card joins the two through the loan's clientId.
 * Navigation is left to the caller: tapping a card passes the loan id to onNavigateToLoan, and the
 * floating button calls onAddLoan.
 */
package com.prirevik.ui.screens.loans

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prirevik.core.format.CurrencyFormatter
import com.prirevik.core.format.DisplayTextFormatter

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LoansScreen(
    viewModel: LoansViewModel,
    onNavigateToLoan: (String) -> Unit,
    onAddLoan: () -> Unit
) {
    // collectAsState recomposes the screen on every new list the view model emits, and the by
    // delegate makes each read see the latest emission.
    val loans by viewModel.loans.collectAsState()
    // The names come from their own stream, so a name can change without the loan list changing; a
    // missing entry is handled on the card.
    val clientNames by viewModel.clientNamesById.collectAsState()

    Scaffold(
        topBar = { TopAppBar(title = { Text("Préstamos") }) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAddLoan,
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text("Nuevo préstamo") }
            )
        }
    ) { padding ->
        if (loans.isEmpty()) {
            // An empty list shows only this message instead of an empty LazyColumn. The scaffold
            // padding is applied first, so the text sits below the top bar.
            Text("No hay préstamos registrados.", modifier = Modifier.padding(padding).padding(16.dp))
        } else LazyColumn(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            // Keying items by loan id lets Compose keep each card's state and position across list
            // updates. Ids must be unique within the list, because LazyColumn rejects duplicate
            // keys.
            items(loans, key = { it.id }) { loan ->
                Card(
                    onClick = { onNavigateToLoan(loan.id) },
                    modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the text column all the width the balance column
                        // leaves, so long names wrap instead of pushing the balance off the card.
                        Column(Modifier.weight(1f)) {
                            // If the map has no entry for the loan's clientId, the card shows a
                            // fallback label instead of a blank name.
                            Text(
                                clientNames[loan.clientId] ?: "Cliente no encontrado",
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold
                            )
                            // The amount lent and the frequency share one line, joined by " - ".
                            // DisplayTextFormatter turns the frequency code into Spanish text.
                            Text(
                                "Prestado ${CurrencyFormatter.formatMoney(loan.principalAmount)} - " +
                                    DisplayTextFormatter.paymentFrequencyToSpanish(loan.paymentFrequency),
                                style = MaterialTheme.typography.bodySmall
                            )
                            Text(DisplayTextFormatter.loanStatusToSpanish(loan.status), style = MaterialTheme.typography.labelMedium)
                        }
                        Column(horizontalAlignment = Alignment.End) {
                            Text("Balance", style = MaterialTheme.typography.labelMedium)
                            // The pending amount is drawn bold in the theme's error colour, so the
                            // balance still owed stands out on every card.
                            Text(
                                CurrencyFormatter.formatMoney(loan.pendingAmount),
                                color = MaterialTheme.colorScheme.error,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    }
                }
            }
        }
    }
}
