/*
 * Holds the app's top-level composable lambdas as fields of one object: themedAppContent wraps
 * appContent in CarteraPrirevikTheme, and PrirevikApp invokes it. appContent collects the user
 * session and, each time it turns logged in, restores missing local data from the cloud, falls
 * back to an immediate sync on failure, then either requests notification permission or runs
 * notification scheduling directly. Next to the navigation graph it checks once for an app update
 * and shows a dialog whose install button moves a shared UpdateInstallState through downloading,
 * idle and error while fetching and installing the APK.
 */
package com.prirevik

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.navigation.compose.rememberNavController
import com.prirevik.data.repository.AppUpdateInfo
import com.prirevik.data.repository.AppUpdateInstaller
import com.prirevik.domain.model.auth.UserSession
import com.prirevik.navigation.AppNavGraph
import com.prirevik.notifications.CollectionNotificationScheduler
import com.prirevik.sync.SyncScheduler
import com.prirevik.ui.theme.CarteraPrirevikTheme
import kotlinx.coroutines.launch

internal object ComposableSingletonsMainActivity {
    internal val appContent: @Composable () -> Unit =
        @Composable {
            val context = LocalContext.current
            // The application object must be CarteraPrirevikApp, or this cast throws.
            val app = context.applicationContext as CarteraPrirevikApp
            val navController = rememberNavController()
            val coroutineScope = rememberCoroutineScope()
            // Until the repository flow emits, the UI works with a default UserSession(), so the
            // login effect below first runs with that default's isLoggedIn.
            val session by app.authRepository.userSession.collectAsState(initial = UserSession())
            val notificationPermissionLauncher =
                rememberLauncherForActivityResult(
                    contract = ActivityResultContracts.RequestPermission(),
                ) {
                    // The granted flag is ignored, so notification scheduling runs whether the
                    // user allows or denies the permission.
                    CollectionNotificationScheduler.runNow(context.applicationContext)
                }
            // Keyed on context, so the installer is rebuilt only when the context changes, not on
            // every recomposition.
            val updateInstaller = remember(context) { AppUpdateInstaller(context.applicationContext) }
            var availableUpdate by remember { mutableStateOf<AppUpdateInfo?>(null) }
            var updateInstallState by remember { mutableStateOf<UpdateInstallState>(UpdateInstallState.Idle) }

            // A Unit key runs this once while the content stays in composition; a null result
            // leaves availableUpdate null and no dialog is shown.
            LaunchedEffect(Unit) {
                availableUpdate =
                    app.updateRepository.checkForUpdate(context.currentVersionCode())
            }

            // Keyed on isLoggedIn, so it reruns on every change and does nothing on logout.
            LaunchedEffect(session.isLoggedIn) {
                if (!session.isLoggedIn) return@LaunchedEffect
                app.syncRepository
                    .restoreIfLocalDataMissing(session.userId, session.authToken)
                    .onFailure { error ->
                        Log.e("MainActivity", "No se pudo restaurar la nube al abrir la app", error)
                        // The scheduled sync is only the failure path; a successful restore adds
                        // no extra sync.
                        SyncScheduler.runSyncNow(context.applicationContext)
                    }
                // The notification runtime permission exists only from API 33; on older versions,
                // or when already granted, scheduling runs at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS,
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                } else {
                    CollectionNotificationScheduler.runNow(context.applicationContext)
                }
            }

            Scaffold(
                modifier = Modifier.fillMaxSize(),
            ) { innerPadding ->
                Box(
                    modifier = Modifier.padding(innerPadding),
                    contentAlignment = Alignment.TopStart,
                ) {
                    AppNavGraph(navController = navController)
                }
            }

            // Placed after the Scaffold, the dialog composes over the navigation content whenever
            // an update is pending.
            availableUpdate?.let { update ->
                UpdateAvailableDialog(
                    update = update,
                    installState = updateInstallState,
                    onInstall = {
                        if (!updateInstaller.canInstallPackages()) {
                            // Without install permission nothing is downloaded; the user must
                            // grant it in settings and tap install again.
                            updateInstaller.openInstallPermissionSettings()
                            Toast
                                .makeText(
                                    context,
                                    "Activa permitir actualizaciones para Cobros Ejemplo y vuelve a tocar Actualizar ahora.",
                                    Toast.LENGTH_LONG,
                                ).show()
                        } else {
                            // The remembered scope ties the download to this composition, so
                            // leaving it cancels the job.
                            coroutineScope.launch {
                                // Set before the first progress callback, so the dialog reflects a
                                // download with no progress value yet.
                                updateInstallState = UpdateInstallState.Downloading(null)
                                runCatching {
                                    val apkFile =
                                        updateInstaller.downloadApk(update) { progress ->
                                            updateInstallState = UpdateInstallState.Downloading(progress)
                                        }
                                    // State goes back to Idle once the file exists and before
                                    // installApk runs; an exception from downloadApk or installApk
                                    // lands in onFailure and becomes an Error with its message or
                                    // the fallback text.
                                    updateInstallState = UpdateInstallState.Idle
                                    updateInstaller.installApk(apkFile)
                                }.onFailure { error ->
                                    updateInstallState =
                                        UpdateInstallState.Error(
                                            error.message ?: "No se pudo descargar la actualizacion.",
                                        )
                                }
                            }
                        }
                    },
                    onDismiss = {
                        // Required updates cannot be dismissed.
                        if (!update.isRequired) {
                            // Both values are cleared together so a later update starts from Idle
                            // rather than a leftover error or progress.
                            updateInstallState = UpdateInstallState.Idle
                            availableUpdate = null
                        }
                    },
                )
            }
        }

    /**
     * Declared with a RowScope receiver so it can be passed where a composable expects row-scoped
     * button content.
     */
    internal val laterButtonText: @Composable RowScope.() -> Unit =
        @Composable {
            Text("Mas tarde")
        }

    internal val updateDialogTitle: @Composable () -> Unit =
        @Composable {
            Text("Actualizacion disponible")
        }

    internal val themedAppContent: @Composable () -> Unit =
        @Composable {
            // Passes appContent as the theme's content, so everything above renders inside
            // CarteraPrirevikTheme.
            CarteraPrirevikTheme(content = appContent)
        }
}

/**
 * The app's whole content: the theme around the navigation graph and the update dialog.
 */
@Composable
internal fun PrirevikApp() = ComposableSingletonsMainActivity.themedAppContent()
