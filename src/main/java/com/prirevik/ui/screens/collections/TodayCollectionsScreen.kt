/*
 * Shows a list of installment collections with filter buttons by due-date state, a card for each
 * item, and a payment notice dialog for the tapped item. TodayCollectionsScreen keeps the active
 * filter and the selected item as state. The filter narrows the list through collectionDateState,
 * which puts each due date into overdue, today or upcoming against the current day. Tapping a card
 * stores it as selectedCollection, which opens CollectionPaymentNotice; each dialog action clears
 * that state first and then hands the loan id to the caller. Cards and the dialog use
 * LateFeeCalculator and the same pending-amount fallback, so they show the same figures for an
 * item.
 */
package com.prirevik.ui.screens.collections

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
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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

import java.util.Calendar

/**
 * Screen entry point. The caller owns the data and navigation; this function keeps only UI state:
 * the active filter, starting at ALL, and the item whose dialog is open, where null means no
 * dialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TodayCollectionsScreen(
    collections: List<CollectionDueItem>,
    onRegisterPayment: (String) -> Unit,
    onViewLoan: (String) -> Unit
) {
    var selectedCollection by remember { mutableStateOf<CollectionDueItem?>(null) }
    var selectedFilter by remember { mutableStateOf(CollectionFilter.ALL) }
    // Filtering runs again only when the list or the filter changes. Each item's date state is
    // read against the clock at that moment, and the result is reused across recompositions until
    // one of the two keys changes.
    val filteredCollections = remember(collections, selectedFilter) {
        collections.filter { selectedFilter.matches(collectionDateState(it.installment.dueDate)) }
    }

    Scaffold(
        topBar = { CenterAlignedTopAppBar(title = { Text("Cobros del Dia") }) }
    ) { padding ->
        if (collections.isEmpty()) {
            // With no items at all, only this message shows and the filter buttons are hidden. A
            // filter that matches nothing keeps the buttons and shows its own emptyText instead.
            Box(
                modifier = Modifier.fillMaxSize().padding(padding),
                contentAlignment = Alignment.Center
            ) {
                Text("No hay cobros pendientes.")
            }
        } else {
            LazyColumn(modifier = Modifier.padding(padding).padding(16.dp)) {
                // The filter buttons sit in the first lazy item, so they scroll with the list.
                // They receive the unfiltered list, so their counts stay the same whichever filter
                // is active.
                item {
                    CollectionFilterButtons(
                        selectedFilter = selectedFilter,
                        collections = collections,
                        onFilterSelected = { selectedFilter = it }
                    )
                    Spacer(Modifier.height(12.dp))
                }

                if (filteredCollections.isEmpty()) {
                    item {
                        Text(
                            text = selectedFilter.emptyText,
                            style = MaterialTheme.typography.bodyMedium,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            modifier = Modifier.padding(vertical = 24.dp)
                        )
                    }
                }

                // Rows are keyed by installment uuid so they keep their identity when the list
                // changes. Compose requires these keys to be unique within one list, so two items
                // sharing an installment uuid would fail here.
                items(filteredCollections, key = { it.installment.uuid }) { collection ->
                    CollectionItem(
                        collection = collection,
                        onClick = { selectedCollection = collection }
                    )
                }
            }
        }
    }

    // The dialog sits outside the Scaffold and shows whenever an item is selected. Each action
    // sets selectedCollection to null before calling out, so the dialog is closed even if the
    // callback navigates away. Both actions pass the loan id, not the installment id.
    selectedCollection?.let { item ->
        CollectionPaymentNotice(
            collection = item,
            onDismiss = { selectedCollection = null },
            onViewLoan = {
                selectedCollection = null
                onViewLoan(item.loan.id)
            },
            onRegisterPayment = {
                selectedCollection = null
                onRegisterPayment(item.loan.id)
            }
        )
    }
}

@Composable
private fun CollectionFilterButtons(
    selectedFilter: CollectionFilter,
    collections: List<CollectionDueItem>,
    onFilterSelected: (CollectionFilter) -> Unit
) {
    val todayCount = collections.count { collectionDateState(it.installment.dueDate) == CollectionDateState.TODAY }
    val overdueCount = collections.count { collectionDateState(it.installment.dueDate) == CollectionDateState.OVERDUE }
    val upcomingCount = collections.count { collectionDateState(it.installment.dueDate) == CollectionDateState.UPCOMING }

    // The today button gets a full-width row of its own. The other three share one row, each with
    // weight 1f, so they split the width equally.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        CollectionFilterButton(
            label = "Pendientes de pago hoy ($todayCount)",
            selected = selectedFilter == CollectionFilter.TODAY,
            modifier = Modifier.fillMaxWidth(),
            onClick = { onFilterSelected(CollectionFilter.TODAY) }
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            CollectionFilterButton(
                label = "Todos (${collections.size})",
                selected = selectedFilter == CollectionFilter.ALL,
                modifier = Modifier.weight(1f),
                onClick = { onFilterSelected(CollectionFilter.ALL) }
            )
            CollectionFilterButton(
                label = "Atrasados ($overdueCount)",
                selected = selectedFilter == CollectionFilter.OVERDUE,
                modifier = Modifier.weight(1f),
                onClick = { onFilterSelected(CollectionFilter.OVERDUE) }
            )
            CollectionFilterButton(
                label = "Proximos ($upcomingCount)",
                selected = selectedFilter == CollectionFilter.UPCOMING,
                modifier = Modifier.weight(1f),
                onClick = { onFilterSelected(CollectionFilter.UPCOMING) }
            )
        }
    }
}

/**
 * Marks the active filter by drawing it as a filled Button; the other filters render as TextButton
 * with the same label and click handler.
 */
@Composable
private fun CollectionFilterButton(
    label: String,
    selected: Boolean,
    modifier: Modifier,
    onClick: () -> Unit
) {
    if (selected) {
        Button(onClick = onClick, modifier = modifier) {
            Text(label)
        }
    } else {
        TextButton(onClick = onClick, modifier = modifier) {
            Text(label)
        }
    }
}

/**
 * One card per installment. The late fee is computed again by LateFeeCalculator on every
 * recomposition of the card.
 */
@Composable
fun CollectionItem(
    collection: CollectionDueItem,
    onClick: () -> Unit
) {
    val installment = collection.installment
    val lateFee = LateFeeCalculator.calculate(collection.loan, installment)
    // A missing client still gets a card with a placeholder name instead of being skipped.
    val clientName = collection.client?.name ?: "Cliente no encontrado"
    // Uses the installment's pendingAmount when it is positive; zero or a negative value falls
    // back to the full amount. For example, pendingAmount 0 with amount 500 shows 500.
    val pendingAmount = installment.pendingAmount.takeIf { it > 0 } ?: installment.amount
    val dateState = collectionDateState(installment.dueDate)
    // Covers all three states: overdue uses the error color, today the primary color and upcoming
    // the muted variant.
    val dateStateColor = when (dateState) {
        CollectionDateState.OVERDUE -> MaterialTheme.colorScheme.error
        CollectionDateState.TODAY -> MaterialTheme.colorScheme.primary
        CollectionDateState.UPCOMING -> MaterialTheme.colorScheme.onSurfaceVariant
    }

    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = clientName,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = collectionDateText(dateState),
                    style = MaterialTheme.typography.labelLarge,
                    color = dateStateColor,
                    fontWeight = FontWeight.Bold
                )

                Text(
                    text = "Cuota #${installment.installmentNumber} - ${DateFormatter.formatDate(installment.dueDate)}",
                    style = MaterialTheme.typography.bodySmall
                )

                // The day count and the fee are checked separately. daysLate > 0 shows this line,
                // while the Mora line below depends on lateFee.applies, so a card can show days
                // late with no fee.
                if (lateFee.daysLate > 0) {
                    Text(
                        text = "Atraso: ${lateFee.daysLate} dias",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }

                // A null or blank phone number is dropped rather than shown as an empty label.
                collection.client?.phone?.takeIf { it.isNotBlank() }?.let { phone ->
                    Text(
                        text = "Telefono: $phone",
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "Pendiente",
                    style = MaterialTheme.typography.labelMedium
                )
                Text(
                    text = CurrencyFormatter.formatMoney(pendingAmount),
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Bold
                )
                if (lateFee.applies) {
                    Text(
                        text = "Mora ${CurrencyFormatter.formatMoney(lateFee.amount)}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.error
                    )
                }
            }
        }
    }
}

/**
 * Dialog for one selected item. It computes the late fee and the pending amount the same way as
 * CollectionItem, and adds the client address, payment frequency and fee policy text. Tapping
 * outside or pressing back calls onDismiss, the same as the Cerrar button.
 */
@Composable
private fun CollectionPaymentNotice(
    collection: CollectionDueItem,
    onDismiss: () -> Unit,
    onViewLoan: () -> Unit,
    onRegisterPayment: () -> Unit
) {
    val installment = collection.installment
    val loan = collection.loan
    val client = collection.client
    val pendingInstallment = installment.pendingAmount.takeIf { it > 0 } ?: installment.amount
    val lateFee = LateFeeCalculator.calculate(loan, installment)

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Aviso de pago del cliente") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Text(
                    text = client?.name ?: "Cliente no encontrado",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )

                client?.phone?.takeIf { it.isNotBlank() }?.let {
                    NoticeRow("Telefono", it)
                }
                client?.address?.takeIf { it.isNotBlank() }?.let {
                    NoticeRow("Direccion", it)
                }

                HorizontalDivider()

                // The rows from here on always appear, including Dias de atraso when the count is
                // 0; only Mora calculada depends on a condition.
                NoticeRow("Estado", collectionDateText(collectionDateState(installment.dueDate)))
                NoticeRow("Cuota", "#${installment.installmentNumber}")
                NoticeRow("Fecha de pago", DateFormatter.formatDate(installment.dueDate))
                NoticeRow("Frecuencia", DisplayTextFormatter.paymentFrequencyToSpanish(loan.paymentFrequency))
                NoticeRow("Dias de atraso", lateFee.daysLate.toString())
                NoticeRow("Regla de mora", LateFeeCalculator.policyText(loan))

                if (lateFee.applies) {
                    NoticeRow("Mora calculada", CurrencyFormatter.formatMoney(lateFee.amount), isImportant = true)
                }

                NoticeRow("Pendiente de esta cuota", CurrencyFormatter.formatMoney(pendingInstallment), isImportant = true)
                // This balance is taken from the loan rather than from the installment, unlike the
                // row above it.
                NoticeRow("Balance del prestamo", CurrencyFormatter.formatMoney(loan.pendingAmount), isImportant = true)
            }
        },
        confirmButton = {
            Button(onClick = onRegisterPayment) { Text("Registrar pago") }
        },
        dismissButton = {
            Row {
                // Both secondary actions share one Row in the dismiss slot, so Ver prestamo sits
                // beside Cerrar.
                TextButton(onClick = onViewLoan) { Text("Ver prestamo") }
                TextButton(onClick = onDismiss) { Text("Cerrar") }
            }
        }
    )
}

/**
 * Label and value row, with the label on the left and the value pushed to the right edge.
 * isImportant switches the value to titleSmall, the error color and bold all at once; otherwise
 * the value uses bodyMedium, onSurface and normal weight.
 */
@Composable
private fun NoticeRow(label: String, value: String, isImportant: Boolean = false) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            style = MaterialTheme.typography.bodyMedium
        )
        Text(
            text = value,
            style = if (isImportant) MaterialTheme.typography.titleSmall else MaterialTheme.typography.bodyMedium,
            color = if (isImportant) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            fontWeight = if (isImportant) FontWeight.Bold else FontWeight.Normal
        )
    }
}

// Classifies a due date against the start of today and the start of tomorrow.
private fun collectionDateState(dueDate: Long): CollectionDateState {
    // The start of tomorrow comes from Calendar.add rather than from adding a fixed 24 hours of
    // milliseconds. The result keeps the same clock time on the next calendar day even when a day
    // is 23 or 25 hours long. Calendar.getInstance uses the default time zone.
    val todayStart = DateFormatter.getStartOfDay(System.currentTimeMillis())
    val tomorrowStart = Calendar.getInstance().apply {
        timeInMillis = todayStart
        add(Calendar.DAY_OF_YEAR, 1)
    }.timeInMillis

    // The ranges are half-open. A due date exactly at todayStart is TODAY, one millisecond earlier
    // is OVERDUE, and exactly tomorrowStart is UPCOMING. Each call reads the clock again.
    return when {
        dueDate < todayStart -> CollectionDateState.OVERDUE
        dueDate < tomorrowStart -> CollectionDateState.TODAY
        else -> CollectionDateState.UPCOMING
    }
}

/**
 * Holds the state labels in one place; they are used on the cards and in the dialog's Estado row.
 */
private fun collectionDateText(state: CollectionDateState): String =
    when (state) {
        CollectionDateState.OVERDUE -> "Atrasado"
        CollectionDateState.TODAY -> "Para hoy"
        CollectionDateState.UPCOMING -> "Proximo"
    }
