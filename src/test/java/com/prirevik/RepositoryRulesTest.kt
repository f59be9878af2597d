/*
 * Checks two kinds of rules against the app's real repositories. The sync test uploads two
 * clients, pushes newer copies of both through apiService as if from another device, edits one
 * client locally and syncs again. It expects the edited client to end as CONFLICT and the
 * untouched one to take the remote copy. The auth test checks the messages of failed logins, first
 * from a wrong password and then from canned Retrofit responses served by a dynamic proxy.
 */
package com.prirevik

import com.prirevik.data.local.entity.ClientEntity
import com.prirevik.data.local.entity.SyncStatus
import com.prirevik.data.remote.ApiService
import com.prirevik.data.remote.dto.AuthData
import com.prirevik.data.remote.dto.AuthResponse
import com.prirevik.data.remote.dto.ClientSyncDto
import com.prirevik.data.remote.dto.SyncPushRequest
import com.prirevik.data.repository.AuthRepository
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

/** SyncRepository's conflict and acknowledgement rules (J16) and AuthRepository's error messages (J2, J3). */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest : AppTest() {
    /**
     * The uuid doubles as the row id, and createdAt is always 1000; only the name, updatedAt and
     * status vary.
     */
    private fun client(userId: String, uuid: String, name: String, updatedAt: Long, status: SyncStatus = SyncStatus.PENDING_CREATE) =
        ClientEntity(uuid, userId, uuid, name, null, null, null, null, null, true, 1000, updatedAt, null, status)

    @Test
    fun pullMarksNewerRemoteCopyOfLocalEditAsConflictAndReplacesSyncedRows() = runBlocking {
        val session = registerAndLogIn("sync@example.com")
        val (userId, token) = session.userId to session.authToken
        val clients = app.clientRepository
        val t = System.currentTimeMillis()
        clients.insertClient(client(userId, "edited", "Ana", t))
        clients.insertClient(client(userId, "untouched", "Beto", t))
        // getOrThrow turns a failed sync result into a test failure.
        app.syncRepository.syncAll(userId, token).getOrThrow()

        // Another device saves newer copies of both clients.
        val remote = listOf("edited", "untouched").map {
            // The remote copies carry updatedAt t + 2000, newer than the local edit written below
            // at t + 1000.
            ClientSyncDto(it, userId, it, "Remoto $it", null, null, null, null, null, true, 1000, t + 2000, null, "SYNCED")
        }
        // body()!! fails the test on an error response, before success is checked.
        assertEquals(true, app.apiService.syncPush(token, SyncPushRequest(token, clients = remote)).body()!!.success)
        clients.updateClient(client(userId, "edited", "Local", t + 1000, SyncStatus.PENDING_UPDATE))
        app.syncRepository.syncAll(userId, token).getOrThrow()

        // The server refused the older local edit, so it was not acknowledged and stays as the conflict.
        val edited = clients.getClientByUuid("edited", userId)!!
        assertEquals("Local" to SyncStatus.CONFLICT, edited.name to edited.syncStatus)
        val untouched = clients.getClientByUuid("untouched", userId)!!
        assertEquals("Remoto untouched" to SyncStatus.SYNCED, untouched.name to untouched.syncStatus)
        // Exactly one row still waits to upload: the conflicting client.
        assertEquals(1, app.syncRepository.getPendingUploadCount(userId))
    }

    @Test
    fun loginFailuresCarryServerMessageOrHttpCodeAndIncompleteSessionIsNotSaved() = runBlocking {
        app.authRepository.register("Ana", "auth@example.com", "clave123").getOrThrow()
        app.authRepository.logout()
        // After logout, a wrong password must surface the message for wrong credentials.
        assertEquals("Correo o contraseña incorrectos.", app.authRepository.login("auth@example.com", "otra").exceptionOrNull()!!.message)

        // The proxy answers every ApiService method with the same canned response, so the
        // repository sees it whichever endpoint login calls.
        fun login(response: Response<AuthResponse>): String? {
            val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ -> response }
            return runBlocking { AuthRepository(api as ApiService, app.sessionManager).login("a@b.c", "x").exceptionOrNull()?.message }
        }
        // A non-JSON error body yields the message built from the HTTP code.
        assertEquals("Error de conexión (502)", login(Response.error(502, "<html>Bad Gateway</html>".toResponseBody())))
        // A JSON body with an empty message also falls back to the HTTP code.
        assertEquals("Error de conexión (401)", login(Response.error(401, """{"message":""}""".toResponseBody())))
        // A success response whose data lacks a token must be refused as an incomplete session.
        assertEquals(
            "Respuesta de sesión incompleta. Revisa la API.",
            login(Response.success(AuthResponse(true, "ok", AuthData(userId = "u1", name = "Ana", email = "a@b.c"))))
        )
        // Neither the refused session nor the earlier logged-out one may leave the user logged in.
        assertFalse(app.authRepository.isLoggedIn())
    }
}
