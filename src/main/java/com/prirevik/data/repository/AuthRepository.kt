/*
 * Connects the remote auth API to local session storage so that a successful login or registration
 * is saved before its result is returned. login and register both go through authenticate. It runs
 * the given request and rejects non-2xx responses using the error body's message. It also rejects
 * bodies lacking success or data, and requires all four session fields to be non-blank before
 * saving them. login, register and logout report failures as Result.failure instead of throwing,
 * while session reads delegate directly to SessionManager.
 */
package com.prirevik.data.repository

import com.google.gson.JsonParser
import com.prirevik.data.local.session.SessionManager
import com.prirevik.data.remote.ApiService
import com.prirevik.data.remote.dto.AuthData
import com.prirevik.data.remote.dto.AuthResponse
import com.prirevik.data.remote.dto.LoginRequest
import com.prirevik.data.remote.dto.RegisterRequest
import com.prirevik.domain.model.auth.UserSession
import kotlinx.coroutines.flow.Flow
import retrofit2.Response
import java.io.IOException

class AuthRepository(
    private val apiService: ApiService,
    private val sessionManager: SessionManager
) {
    val userSession: Flow<UserSession> = sessionManager.userSessionFlow

    suspend fun checkHealth(): Boolean {
        return try {
            val response = apiService.healthCheck()
            // The success flag must be exactly true, so a null body or a null flag counts as
            // unhealthy.
            response.isSuccessful && response.body()?.success == true
        } catch (_: Exception) {
            // Any exception, including network errors, is reported as unhealthy instead of
            // propagating.
            false
        }
    }

    suspend fun login(email: String, password: String): Result<AuthResponse> {
        return authenticate {
            // Only the email is trimmed; the password is sent exactly as typed, so surrounding
            // spaces in it matter.
            apiService.login(LoginRequest(email = email.trim(), password = password))
        }
    }

    suspend fun register(name: String, email: String, password: String): Result<AuthResponse> {
        return authenticate {
            apiService.register(
                RegisterRequest(
                    name = name.trim(),
                    email = email.trim(),
                    password = password
                )
            )
        }
    }

    suspend fun logout(): Result<Unit> {
        return try {
            sessionManager.clearSession()
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }

    suspend fun getCurrentSession(): UserSession {
        return sessionManager.getSession()
    }

    suspend fun isLoggedIn(): Boolean {
        return sessionManager.isLoggedIn()
    }

    private suspend fun authenticate(
        request: suspend () -> Response<AuthResponse>
    ): Result<AuthResponse> {
        return try {
            val response = request()
            if (!response.isSuccessful) {
                return Result.failure(Exception(response.errorMessage()))
            }

            val body = response.body()
            val data = body?.data
            // A 2xx reply with success false or no data fails with the server's message, or the
            // generic text if none is given.
            if (body?.success != true || data == null) {
                return Result.failure(Exception(body?.message ?: "Error de conexión"))
            }

            val normalized = data.normalizedOrNull()
                ?: return Result.failure(
                    Exception("Respuesta de sesión incompleta. Revisa la API.")
                )

            // Saving happens only after every check passes, so any failure leaves the stored
            // session unchanged.
            sessionManager.saveSession(
                userId = normalized.userId,
                name = normalized.name,
                email = normalized.email,
                authToken = normalized.authToken
            )
            // The caller receives the raw body, not the normalized values that were stored.
            Result.success(body)
        } catch (_: IOException) {
            Result.failure(Exception("Error de conexión"))
        } catch (e: Exception) {
            Result.failure(Exception(e.message ?: "Error de conexión"))
        }
    }

    private fun AuthData.normalizedOrNull(): NormalizedAuth? {
        val normalized = NormalizedAuth(
            userId = resolvedUserId(),
            name = resolvedName(),
            email = resolvedEmail(),
            authToken = resolvedAuthToken()
        )
        // Returns null if any field is blank; for example, a token of only spaces makes the whole
        // response count as incomplete.
        return normalized.takeIf {
            it.userId.isNotBlank() &&
                it.name.isNotBlank() &&
                it.email.isNotBlank() &&
                it.authToken.isNotBlank()
        }
    }

    private fun Response<AuthResponse>.errorMessage(): String {
        return try {
            val raw = errorBody()?.string().orEmpty()
            if (raw.isBlank()) {
                "Error de conexión (${code()})"
            } else {
                // For a 401 response, {"message":"x"} yields "x". Non-JSON text, a non-object, or
                // a missing or blank message yields "Error de conexión (401)".
                JsonParser.parseString(raw)
                    .asJsonObject
                    .get("message")
                    ?.asString
                    ?.takeIf { it.isNotBlank() }
                    ?: "Error de conexión (${code()})"
            }
        } catch (_: Exception) {
            "Error de conexión (${code()})"
        }
    }

    private data class NormalizedAuth(
        val userId: String,
        val name: String,
        val email: String,
        val authToken: String
    )
}
