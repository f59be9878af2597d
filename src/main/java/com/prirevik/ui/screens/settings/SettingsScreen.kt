/*
 * Renders the settings screen from three view model flows: settings, user session and sync state.
 * It shows account details and sync status, and lets the user edit the lender name and phone,
 * start a sync, save or log out. The two text fields are local editable copies, seeded from
 * settings or, failing that, from the session. Each button only forwards its action to a view
 * model call. The sync and logout buttons disable themselves while the sync state reports that
 * operation in progress.
 */
package com.prirevik.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.prirevik.core.format.DateFormatter

@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onLogoutSuccess: () -> Unit
) {
    val settings by viewModel.settings.collectAsState()
    val session by viewModel.userSession.collectAsState()
    val syncState by viewModel.syncState.collectAsState()
    val context = LocalContext.current

    // Local form state kept across recompositions, so typing is not lost; only the effect below
    // reseeds these values from outside data.
    var lenderName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }

    // Re-runs whenever settings or the session's lender name changes. When settings exist they win
    // and overwrite any unsaved edits, with a null phone becoming an empty field. Without
    // settings, the session name is copied only while the name field is still blank, so text the
    // user already typed is kept.
    LaunchedEffect(settings, session?.lenderName) {
        if (settings != null) {
            lenderName = settings?.lenderName ?: ""
            phone = settings?.phone.orEmpty()
        } else if (lenderName.isBlank()) {
            lenderName = session?.lenderName.orEmpty()
        }
    }

    // Keyed on the user id, so the sync state is refreshed on first composition and again whenever
    // the signed-in user changes, not on every recomposition.
    LaunchedEffect(session?.userId) {
        viewModel.refreshSyncState()
    }

    Scaffold(topBar = { NarmoTopBar(title = "Configuración") }) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            Text(
                text = "Cuenta",
                style = MaterialTheme.typography.titleLarge,
            )

            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                ),
            ) {
                Column(modifier = Modifier.padding(16.dp)) {
                    // The displayed name falls through three sources and skips blank ones. A
                    // settings name of spaces plus a non-blank session name shows the session
                    // name; if both are blank or null, "No identificado" is shown.
                    Text("Nombre: ${settings?.lenderName?.takeIf { it.isNotBlank() } ?: session?.lenderName?.takeIf { it.isNotBlank() } ?: "No identificado"}")
                    Text("Correo: ${session?.email ?: "No identificado"}")
                    // A null timestamp shows "Nunca"; otherwise it is formatted through
                    // DateFormatter.formatDateTime.
                    Text("Última sincronización: ${syncState.lastSyncAt?.let(DateFormatter::formatDateTime) ?: "Nunca"}")
                    Text("Datos pendientes: ${syncState.pendingCount}")
                    // The cloud totals block appears only when the sync state carries counts, so
                    // it stays hidden until they are known.
                    syncState.cloudCounts?.let { counts ->
                        Spacer(Modifier.height(8.dp))
                        Text("En la nube:")
                        Text("Clientes: ${counts.clients}")
                        Text("Préstamos: ${counts.loans}")
                        Text("Cuotas: ${counts.installments}")
                        Text("Pagos: ${counts.payments}")
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // The button is disabled while a sync runs, so a second sync cannot be started from
            // this button. The Android context is handed straight to the view model.
            Button(
                onClick = { viewModel.syncNow(context) },
                modifier = Modifier.fillMaxWidth(),
                enabled = !syncState.isSyncing,
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.secondary),
            ) {
                Text(if (syncState.isSyncing) "Sincronizando..." else "Sincronizar ahora")
            }

            syncState.message?.let { message ->
                Spacer(Modifier.height(8.dp))
                Text(
                    text = message,
                    color = if (message.contains("completada", ignoreCase = true)) {
                        MaterialTheme.colorScheme.primary
                    } else {
                        MaterialTheme.colorScheme.error
                    },
                    style = MaterialTheme.typography.bodyMedium,
                )
            }

            Spacer(Modifier.height(24.dp))

            Text(
                text = "Datos del prestamista",
                style = MaterialTheme.typography.titleLarge,
            )

            Spacer(Modifier.height(16.dp))

            OutlinedTextField(
                value = lenderName,
                onValueChange = { lenderName = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Nombre del prestamista") },
            )

            Spacer(Modifier.height(8.dp))

            OutlinedTextField(
                value = phone,
                onValueChange = { phone = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Teléfono") },
            )

            Spacer(Modifier.height(24.dp))

            // Sends the fields exactly as typed; this screen applies no trimming or validation.
            Button(
                onClick = { viewModel.saveSettings(lenderName, phone) },
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("Guardar cambios")
            }

            Spacer(Modifier.height(24.dp))

            // The navigation callback is passed to the view model, which decides when to invoke
            // it. The button stays disabled while the sync state reports a logout in progress.
            OutlinedButton(
                onClick = { viewModel.logout(onLogoutSuccess) },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error),
                enabled = !syncState.isLoggingOut,
            ) {
                Text(if (syncState.isLoggingOut) "Cerrando sesion..." else "Cerrar sesion")
            }
        }
    }
}
