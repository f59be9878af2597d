/*
 * Shows one client's details above that client's loans, with top-bar actions for going back and
 * editing and a button for adding a loan, each handed to a caller-supplied callback. The client is
 * fetched through ClientsViewModel whenever the id or the observed client list changes, while the
 * loans are collected directly from a LoansViewModel flow. The body is a scrolling list when a
 * client is loaded, and otherwise a centered box showing a spinner or a not-found message
 * depending on isLoading. ClientInfoCard formats the client's name, ID number, phone and address.
 */
package com.prirevik.ui.screens.clients

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Phone
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.ui.screens.loans.LoansViewModel

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientDetailScreen(
    viewModel: ClientsViewModel,
    loansViewModel: LoansViewModel,
    clientId: String,
    onBack: () -> Unit,
    onAddLoan: () -> Unit,
    onEditClient: (String) -> Unit,
    onLoanClick: (String) -> Unit
) {
    // The client starts as null and isLoading as true, so the first frame shows the centered
    // spinner rather than an empty list.
    var client by remember { mutableStateOf<ClientEntity?>(null) }
    var isLoading by remember { mutableStateOf(true) }

    // The initial value is an empty list, so the no-loans message can show briefly until the flow
    // first emits.
    val loans by loansViewModel.getLoansByClientId(clientId).collectAsState(emptyList())

    // The list's contents are not read here; it is collected only so the effect below reruns when
    // it changes.
    val clients by viewModel.clients.collectAsState()

    // Keyed on clientId and the client list, so a new id or an edit stored after returning here
    // reruns the lookup; resetting isLoading first keeps the
    // spinner up rather than the not-found text while the new client loads.
    LaunchedEffect(clientId, clients) {
        isLoading = true
        // A null result leaves the client unset, which turns into the not-found text once
        // isLoading becomes false.
        client = viewModel.getClientById(clientId)
        isLoading = false
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Detalle del Cliente") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, "Volver")
                    }
                },
                actions = {
                    IconButton(onClick = { onEditClient(clientId) }) {
                        Icon(Icons.Default.Edit, "Editar Cliente")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = onAddLoan) {
                Icon(Icons.Default.Add, "Nuevo Préstamo")
            }
        }
    ) { padding ->
        client?.let { c ->
            LazyColumn(modifier = Modifier.fillMaxSize().padding(padding).padding(16.dp)) {
                // The card and the section header share one item, so they scroll away together
                // with the loan rows.
                item {
                    ClientInfoCard(c)
                    Spacer(Modifier.height(24.dp))
                    Text("Préstamos", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
                    Spacer(Modifier.height(8.dp))
                }
                // With no loans, a single message item takes the place of the rows.
                if (loans.isEmpty()) {
                    item { Text("Este cliente no tiene préstamos activos.") }
                } else {
                    // Each row receives the loaded client along with its loan and the click
                    // callback.
                    items(loans) { loan ->
                        LoanItem(loan, c, onLoanClick)
                    }
                }
            }
        } ?: Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            // The spinner shows only while a lookup is running; a finished lookup with no client
            // shows the message instead.
            if (isLoading) CircularProgressIndicator() else Text(
                "No se encontró este cliente.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Fields that are null are handled differently: a missing ID or address drops its line, but a
 * missing phone shows "Sin teléfono", so the phone row always appears.
 */
@Composable
fun ClientInfoCard(client: ClientEntity) {
    Card(modifier = Modifier.fillMaxWidth(), colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.secondaryContainer)) {
        Column(Modifier.padding(16.dp)) {
            Text(client.name, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            client.documentId?.let { Text("Cédula: $it", style = MaterialTheme.typography.bodyMedium) }
            Spacer(Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.Top) {
                Icon(Icons.Default.Phone, null, Modifier.size(16.dp))
                Spacer(Modifier.width(4.dp))
                Text(client.phone ?: "Sin teléfono", style = MaterialTheme.typography.bodyMedium)
            }
            client.address?.let { Text("Dirección: $it", style = MaterialTheme.typography.bodySmall) }
        }
    }
}
