package com.prirevik.ui.screens.clients

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ClientsScreen(
    viewModel: ClientsViewModel,
    onNavigateToClient: (String) -> Unit,
    onAddClient: () -> Unit
) {
    val query by viewModel.searchQuery.collectAsState()
    val clients by viewModel.clients.collectAsState()

    Scaffold(
        topBar = { TopAppBar(title = { Text("Clientes") }) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onAddClient,
                icon = { Icon(Icons.Default.Add, null) },
                text = { Text("Nuevo cliente") }
            )
        }
    ) { padding ->
        Column(Modifier.fillMaxSize().padding(padding).padding(horizontal = 16.dp)) {
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::onSearchQueryChange,
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Buscar") },
                leadingIcon = { Icon(Icons.Default.Search, null) },
                singleLine = true
            )
            if (clients.isEmpty()) {
                Text("No hay clientes.", modifier = Modifier.padding(vertical = 24.dp))
            }
            LazyColumn {
                items(clients, key = { it.id }) { client ->
                    Card(
                        onClick = { onNavigateToClient(client.id) },
                        modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp)
                    ) {
                        Column(Modifier.padding(16.dp)) {
                            Text(client.name, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
                            Text(client.phone ?: "Sin teléfono", style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}
