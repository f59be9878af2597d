/*
 * Wraps Material 3's experimental TopAppBar so callers pass only a title string and need no opt-in
 * of their own.
 */
package com.prirevik.ui.screens.settings

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NarmoTopBar(title: String) {
    TopAppBar(title = { Text(title) })
}
