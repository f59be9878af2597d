/*
 * Shows a single centred welcome page with a title, a one-line description and a full-width
 * button. The button only invokes onGetStarted, so the caller decides what happens next.
 */
package com.prirevik.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

@Composable
fun WelcomeScreen(onGetStarted: () -> Unit) {
    // The content is padded first by the scaffold's insets and then by 24dp. spacedBy with
    // CenterVertically keeps 16dp gaps between the three items and centres the group as a whole on
    // the screen.
    Scaffold { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Bienvenido", style = MaterialTheme.typography.headlineMedium)
            Text(
                text = "Lleva tus clientes, préstamos y cobros en un solo lugar.",
                textAlign = TextAlign.Center
            )
            Button(onClick = onGetStarted, modifier = Modifier.fillMaxWidth()) {
                Text("Comenzar")
            }
        }
    }
}
