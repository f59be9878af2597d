package com.prirevik

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.remote.dto.ClientSyncDto
import com.prirevik.data.remote.dto.SyncPushRequest
import com.prirevik.sync.SyncScheduler
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J16: the sync work SyncScheduler enqueues, and the restore of an empty install. */
@RunWith(RobolectricTestRunner::class)
class SyncWorkTest : AppTest() {
    private fun client(userId: String, uuid: String, name: String) = ClientEntity(
        uuid, userId, uuid, name, "3001112233", null, null, null, null, true, 1_000L, 1_000L
    )

    /** Enqueues the sync, meets its network constraint and returns the work's id. */
    private fun runSyncWork(): java.util.UUID {
        SyncScheduler.runSyncNow(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.SYNC_NOW_WORK).get()
            .single { !it.state.isFinished }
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

        waitUntil { runBlocking { app.clientRepository.getClientByUuid("c-1", session.userId) }!!.syncStatus == SyncStatus.SYNCED }
        waitUntil { workInfo(id).state == WorkInfo.State.SUCCEEDED }
        assertEquals(1, runBlocking { app.syncRepository.getCloudCounts(session.authToken) }.getOrThrow().clients)
    }

    @Test
    fun emptyInstallRestoresTheRowsAnotherPhonePushed() = runBlocking {
        val session = registerAndLogIn("sync-restore@example.com")
        val other = ClientSyncDto(
            "c-9", session.userId, "c-9", "Marta Gómez", "3009998877", null, null, null, null, true, 5_000L, 5_000L, null, "PENDING_CREATE"
        )
        assertTrue(app.apiService.syncPush(session.authToken, SyncPushRequest(session.authToken, clients = listOf(other))).isSuccessful)

        app.syncRepository.restoreIfLocalDataMissing(session.userId, session.authToken).getOrThrow()

        val restored = app.clientRepository.getClientByUuid("c-9", session.userId)!!
        assertEquals("Marta Gómez", restored.name)
        assertEquals(SyncStatus.SYNCED, restored.syncStatus)
    }

    @Test
    fun loggedOutWorkSucceedsAndRefusedSyncRetries() {
        val loggedOut = runSyncWork()
        waitUntil { workInfo(loggedOut).state == WorkInfo.State.SUCCEEDED }

        val session = registerAndLogIn("sync-retry@example.com")
        runBlocking { app.apiService.logout(session.authToken) }
        val refused = runSyncWork()
        waitUntil { workInfo(refused).runAttemptCount == 1 && workInfo(refused).state == WorkInfo.State.ENQUEUED }
    }
}
