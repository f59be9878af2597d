/*
 * Runs the app's sync through WorkManager's test driver and through the sync repository. Results
 * are checked both in the local database and on the server reached by app.apiService. Each test
 * sets up a session and rows, runs the work or a repository call, then polls with waitUntil until
 * rows or work states settle.
 */
package com.prirevik

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.prirevik.data.local.AppDatabase
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.LenderSettingsEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.remote.dto.ClientSyncDto
import com.prirevik.data.remote.dto.SettingsSyncDto
import com.prirevik.data.remote.dto.SyncPushRequest
import com.prirevik.sync.SyncScheduler
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: the sync work SyncScheduler enqueues, and the restore of an empty install. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkTest : AppTest() {
    /**
     * Builds a client whose id and uuid are the same value, with fixed timestamps of 1000 ms.
     */
    private fun client(userId: String, uuid: String, name: String) = ClientEntity(
        uuid, userId, uuid, name, "3001112233", null, null, null, null, true, 1_000L, 1_000L
    )

    /** Enqueues the sync, meets its network constraint and returns the work's id. */
    private fun runSyncWork(): java.util.UUID {
        SyncScheduler.runSyncNow(app)
        // Finished entries from an earlier run under the same unique name can remain, as in the
        // retry test, so only the unfinished one is taken.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.SYNC_NOW_WORK).get()
            .single { !it.state.isFinished }
        // The work is still ENQUEUED because its constraint holds it until the driver marks that
        // constraint met.
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        return work.id
    }

    private fun workInfo(id: java.util.UUID) = WorkManager.getInstance(app).getWorkInfoById(id).get()!!

    @Test
    fun syncWorkPushesPendingClientAndMarksItSynced() {
        val session = registerAndLogIn("sync-push@example.com")
        runBlocking { app.clientRepository.insertClient(client(session.userId, "c-1", "Luis Pérez")) }

        val id = runSyncWork()

        // Polls until the pushed row is marked SYNCED, then until the work itself reports success.
        waitUntil { runBlocking { app.clientRepository.getClientByUuid("c-1", session.userId) }!!.syncStatus == SyncStatus.SYNCED }
        waitUntil { workInfo(id).state == WorkInfo.State.SUCCEEDED }
        // The server now counts exactly one client for this account.
        assertEquals(1, runBlocking { app.syncRepository.getCloudCounts(session.authToken) }.getOrThrow().clients)
    }

    @Test
    fun emptyInstallRestoresTheRowsAnotherPhonePushed() = runBlocking {
        val session = registerAndLogIn("sync-restore@example.com")
        val other = ClientSyncDto(
            "c-9", session.userId, "c-9", "Marta Gómez", "3009998877", null, null, null, null, true, 5_000L, 5_000L, null, "PENDING_CREATE"
        )
        // Pushed straight to the server, so the local database stays empty for this user.
        assertTrue(app.apiService.syncPush(session.authToken, SyncPushRequest(session.authToken, clients = listOf(other))).isSuccessful)

        app.syncRepository.restoreIfLocalDataMissing(session.userId, session.authToken).getOrThrow()

        val restored = app.clientRepository.getClientByUuid("c-9", session.userId)!!
        assertEquals("Marta Gómez", restored.name)
        // Restored rows are marked SYNCED even though the pushed record said PENDING_CREATE.
        assertEquals(SyncStatus.SYNCED, restored.syncStatus)
    }

    @Test
    fun pulledSettingsWhoseIdALocalRowHoldsAreKeptBesideIt() = runBlocking {
        // Both phones name their settings row "settings_<userId>", under different uuids.
        val session = registerAndLogIn("sync-settings@example.com")
        val id = "settings_${session.userId}"
        val other = SettingsSyncDto(id, session.userId, "s-other", "Cobros Otro", null, "RD$", 5_000L, 5_000L, null, "SYNCED")
        assertTrue(app.apiService.syncPush(session.authToken, SyncPushRequest(session.authToken, settings = listOf(other))).isSuccessful)
        // The local row is newer (6000 against 5000) and shares the id but not the uuid.
        app.settingsRepository.saveSettings(LenderSettingsEntity(id, session.userId, "s-local", "Cobros Local", null, createdAt = 6_000L, updatedAt = 6_000L))

        app.syncRepository.syncAll(session.userId, session.authToken).getOrThrow()

        val dao = AppDatabase.getInstance(app).settingsDao()
        // Both rows survive, each found by its uuid, and the local one has been pushed.
        assertEquals("Cobros Local" to SyncStatus.SYNCED, dao.getSettingsByUuid("s-local", session.userId)!!.let { it.lenderName to it.syncStatus })
        assertEquals("Cobros Otro", dao.getSettingsByUuid("s-other", session.userId)!!.lenderName)
        // The lender's settings still read as the local row.
        assertEquals("Cobros Local", app.settingsRepository.getSettings(session.userId).first()!!.lenderName)
    }

    @Test
    fun loggedOutWorkSucceedsAndRefusedSyncRetries() {
        // With no session, the work still ends in SUCCEEDED.
        val loggedOut = runSyncWork()
        waitUntil { workInfo(loggedOut).state == WorkInfo.State.SUCCEEDED }

        val session = registerAndLogIn("sync-retry@example.com")
        // Ending the session on the server leaves the local token in place, so the next push is
        // refused.
        runBlocking { app.apiService.logout(session.authToken) }
        val refused = runSyncWork()
        // A refused sync asks for a retry: one attempt is counted and the work is back in
        // ENQUEUED.
        waitUntil { workInfo(refused).runAttemptCount == 1 && workInfo(refused).state == WorkInfo.State.ENQUEUED }
    }
}
