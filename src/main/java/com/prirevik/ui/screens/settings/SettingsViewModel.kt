/*
 * Backs the settings screen by mirroring the auth session, deriving the lender's stored settings
 * from it, and keeping a SettingsSyncState that the actions patch or rebuild. saveSettings,
 * syncNow and refreshSyncState read the session from userSession.value and do nothing while it is
 * null or logged out. Saving and syncing both end by rereading last-sync time and counts from
 * SyncRepository, so the screen only observes the three StateFlows.
 */
package com.prirevik.ui.screens.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.repository.AuthRepository
import com.prirevik.data.repository.SettingsRepository
import com.prirevik.data.repository.SyncRepository
import com.prirevik.domain.model.auth.UserSession
import com.prirevik.sync.SyncScheduler
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class SettingsViewModel(
    private val authRepository: AuthRepository,
    private val settingsRepository: SettingsRepository,
    private val syncRepository: SyncRepository
) : ViewModel() {

    /**
     * Collected eagerly so that its value is current when the action methods read it
     * synchronously. It is null before the first emission.
     */
    val userSession: StateFlow<UserSession?> = authRepository.userSession
        .stateIn(viewModelScope, SharingStarted.Eagerly, null)

    /**
     * flatMapLatest drops the previous user's settings flow on each session change, and a
     * logged-out session yields null. WhileSubscribed(5_000) stops the upstream five seconds after
     * the last collector leaves, and value then keeps its last emission.
     */
    val settings: StateFlow<LenderSettingsEntity?> = authRepository.userSession
        .flatMapLatest { session ->
            if (session.isLoggedIn) settingsRepository.getSettings(session.userId)
            else flowOf(null)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * All four actions share this state. refreshSyncState and the end of syncNow replace it whole,
     * so any flag they don't pass falls back to the constructor default.
     */
    private val _syncState = MutableStateFlow(SettingsSyncState())
    val syncState: StateFlow<SettingsSyncState> = _syncState.asStateFlow()

    init {
        refreshSyncState()
    }

    fun saveSettings(name: String, phone: String?) {
        val session = userSession.value ?: return
        if (!session.isLoggedIn) return
        // Names are trimmed, and a blank result is dropped with no feedback. For example, "   "
        // returns here, while "  Shop  " is saved as "Shop".
        val cleanName = name.trim()
        if (cleanName.isBlank()) return

        viewModelScope.launch {
            // settings.value is null until something has collected settings, so the stored row is
            // then read directly. Only with no row is the save new: a fresh uuid, PENDING_CREATE
            // and the id "settings_<userId>".
            val current = settings.value ?: settingsRepository.getSettings(session.userId).first()
            // The existing id, uuid and createdAt carry over so the row keeps its identity. A
            // phone made only of spaces is stored as null.
            val entity =
                LenderSettingsEntity(
                    id = current?.id ?: "settings_${session.userId}",
                    userId = session.userId,
                    uuid = current?.uuid ?: UUID.randomUUID().toString(),
                    lenderName = cleanName,
                    phone = phone?.trim()?.takeIf { it.isNotBlank() },
                    createdAt = current?.createdAt ?: System.currentTimeMillis(),
                    updatedAt = System.currentTimeMillis(),
                    syncStatus = if (current == null) SyncStatus.PENDING_CREATE else SyncStatus.PENDING_UPDATE
                )
            // An existing row is updated: the DAO's insert aborts on a second row with the same id.
            if (current == null) settingsRepository.saveSettings(entity) else settingsRepository.updateSettings(entity)
            // Rereads the counts so the screen reflects the write that just finished.
            refreshSyncState()
        }
    }

    fun syncNow(context: Context) {
        val session = userSession.value ?: return
        if (!session.isLoggedIn) return
        viewModelScope.launch {
            // copy keeps lastSyncAt and the counts visible while the restore runs.
            _syncState.value = _syncState.value.copy(
                isSyncing = true,
                message = "Sincronizando con la nube..."
            )
            // Restaura los datos desde la nube si faltan en local
            val syncResult = syncRepository.restoreIfLocalDataMissing(session.userId, session.authToken)
            // Si falla, se programa una sincronización
            if (syncResult.isFailure) {
                // The message below still reports the restore failure even after this scheduling
                // call.
                SyncScheduler.runSyncNow(context)
            }
            // When the failure carries no message, the fixed fallback text is used. getOrNull
            // turns a failed cloud-count call into null instead of an error.
            _syncState.value = SettingsSyncState(
                lastSyncAt = syncRepository.getLastSyncAt(session.userId),
                pendingCount = syncRepository.getPendingUploadCount(session.userId),
                cloudCounts = syncRepository.getCloudCounts(session.authToken).getOrNull(),
                isSyncing = false,
                message = if (syncResult.isSuccess) "Sincronización completada." else syncResult.exceptionOrNull()?.message ?: "No se pudo sincronizar ahora."
            )
        }
    }

    fun refreshSyncState() {
        val session = userSession.value ?: return
        if (!session.isLoggedIn) return
        viewModelScope.launch {
            // The previous message is kept so a sync result stays on screen after a refresh.
            _syncState.value = SettingsSyncState(
                lastSyncAt = syncRepository.getLastSyncAt(session.userId),
                pendingCount = syncRepository.getPendingUploadCount(session.userId),
                cloudCounts = syncRepository.getCloudCounts(session.authToken).getOrNull(),
                message = _syncState.value.message
            )
        }
    }

    fun logout(onLoggedOut: () -> Unit) {
        viewModelScope.launch {
            // The flag is set before logout so the UI can show progress. Afterwards the whole
            // state is reset, and onLoggedOut runs only once logout has returned.
            _syncState.value = _syncState.value.copy(isLoggingOut = true)
            authRepository.logout()
            _syncState.value = SettingsSyncState()
            onLoggedOut()
        }
    }
}
