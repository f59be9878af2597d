/*
 * Hosts the Compose UI and the pieces of the in-app update prompt. MainActivity draws edge to edge
 * and renders PrirevikApp. currentVersionCode reads the installed build number.
 * UpdateAvailableDialog shows an AppUpdateInfo together with the current UpdateInstallState. It
 * locks the install button while a download runs and drops the dismiss button for required
 * updates.
 */
package com.prirevik

import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.prirevik.data.repository.AppUpdateInfo

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent {
            PrirevikApp()
        }
    }
}

/**
 * Reads this package's own version code. On API 28 and later, longVersionCode holds
 * versionCodeMajor in its high 32 bits, and toInt keeps only the low 32 bits, which are
 * versionCode. For example, major 0 and code 57 give 57. Older releases read the deprecated int
 * field directly.
 */
internal fun Context.currentVersionCode(): Int {
    val packageInfo = packageManager.getPackageInfo(packageName, 0)

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        packageInfo.longVersionCode.toInt()
    } else {
        @Suppress("DEPRECATION")
        packageInfo.versionCode
    }
}

@Composable
internal fun UpdateAvailableDialog(
    update: AppUpdateInfo,
    installState: UpdateInstallState,
    onInstall: () -> Unit,
    onDismiss: () -> Unit
) {
    // Computed on each recomposition from installState. It drives both the disabled state and the
    // label of the confirm button.
    val isDownloading = installState is UpdateInstallState.Downloading

    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                text = "Actualizacion disponible"
            )
        },
        text = {
            Column {
                Text(
                    text = "Hay una version mas reciente de Cartera Prirevik: ${update.latestVersionName}."
                )

                if (update.releaseNotes.isNotEmpty()) {
                    // Shows at most the first four notes. With six notes, only the first four
                    // appear.
                    update.releaseNotes.take(4).forEach { note ->
                        Text(
                            text = "- $note",
                            modifier = Modifier.padding(top = 8.dp)
                        )
                    }
                }

                if (update.isRequired) {
                    Text(
                        text = "Esta actualizacion es necesaria para seguir usando la app correctamente.",
                        modifier = Modifier.padding(top = 12.dp)
                    )
                }

                when (installState) {
                    is UpdateInstallState.Downloading -> {
                        // With a null progress the text has no percentage. With 42 it reads
                        // "Descargando actualizacion... 42%". The bar below gets no progress
                        // value, so it stays indeterminate either way.
                        Text(
                            text = installState.progress?.let { percent ->
                                "Descargando actualizacion... $percent%"
                            } ?: "Descargando actualizacion...",
                            modifier = Modifier.padding(top = 12.dp)
                        )

                        LinearProgressIndicator(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(top = 8.dp)
                        )
                    }

                    is UpdateInstallState.Error -> {
                        // Shown in the theme's error color. The confirm button is enabled again in
                        // this state, so tapping it calls onInstall once more.
                        Text(
                            text = installState.message,
                            modifier = Modifier.padding(top = 12.dp),
                            color = MaterialTheme.colorScheme.error
                        )
                    }

                    // Idle adds no extra row under the notes.
                    UpdateInstallState.Idle -> Unit
                }
            }
        },
        confirmButton = {
            Button(
                onClick = onInstall,
                enabled = !isDownloading
            ) {
                Text(
                    text = if (isDownloading) {
                        "Descargando..."
                    } else {
                        "Actualizar ahora"
                    }
                )
            }
        },
        dismissButton = if (update.isRequired) {
            // A required update gets no dismiss button. onDismissRequest still calls onDismiss on
            // back press or a tap outside the dialog.
            null
        } else {
            {
                TextButton(onClick = onDismiss) {
                    Text("Más tarde")
                }
            }
        }
    )
}
