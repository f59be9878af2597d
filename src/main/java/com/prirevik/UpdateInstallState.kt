/*
 * Represents an update install as idle, downloading with optional progress, or failed with a
 * message.
 */
package com.prirevik

internal sealed interface UpdateInstallState {
    object Idle : UpdateInstallState

    data class Downloading(
        val progress: Int?
    ) : UpdateInstallState

    data class Error(
        val message: String
    ) : UpdateInstallState
}
