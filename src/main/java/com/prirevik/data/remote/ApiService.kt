/*
 * Declares the suspend HTTP calls made to the backend: health and version checks, register, login
 * and logout, sync push and pull, sync status and support requests. Retrofit builds the
 * implementation from these annotations (see ApiClient) and resolves each relative path against
 * the base URL. Every call returns the raw Response, so callers see the status code and can read
 * the parsed body, which may be null. Calls that need a session take the token as an Authorization
 * header value, sent exactly as passed, so any scheme prefix must already be in the string.
 */
package com.prirevik.data.remote

import com.prirevik.data.remote.dto.AppVersionResponse
import com.prirevik.data.remote.dto.AuthResponse
import com.prirevik.data.remote.dto.CloudSyncStatusResponse
import com.prirevik.data.remote.dto.HealthCheckResponse
import com.prirevik.data.remote.dto.LoginRequest
import com.prirevik.data.remote.dto.RegisterRequest
import com.prirevik.data.remote.dto.SyncPullRequest
import com.prirevik.data.remote.dto.SyncPushRequest
import com.prirevik.data.remote.dto.SyncResponse
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST

interface ApiService {
    /**
     * A GET with no parameters whose body is parsed as HealthCheckResponse.
     */
    @GET("health_check_android.php")
    suspend fun healthCheck(): Response<HealthCheckResponse>

    @GET("app_version_android.php")
    suspend fun appVersion(): Response<AppVersionResponse>

    // Autenticación
    @POST("register_android.php")
    suspend fun register(@Body request: RegisterRequest): Response<AuthResponse>

    /**
     * The request object is serialized to JSON by Gson as the request body.
     */
    @POST("login_android.php")
    suspend fun login(@Body request: LoginRequest): Response<AuthResponse>

    @FormUrlEncoded
    @POST("logout_android.php")
    suspend fun logout(@Field("token") token: String): Response<AuthResponse>

    // Sincronización
    @POST("sync_push_android.php")
    suspend fun syncPush(
        @Header("Authorization") token: String,
        @Body request: SyncPushRequest
    ): Response<SyncResponse>

    /**
     * The same token and header rule as syncPush applies here, and SyncResponse is also the reply
     * type.
     */
    @POST("sync_pull_android.php")
    suspend fun syncPull(
        @Header("Authorization") token: String,
        @Body request: SyncPullRequest
    ): Response<SyncResponse>

    /**
     * A POST with no body, so the Authorization header is the only input.
     */
    @POST("sync_status_android.php")
    suspend fun syncStatus(
        @Header("Authorization") token: String
    ): Response<CloudSyncStatusResponse>

    // Soporte
    @POST("support_request_android.php")
    suspend fun supportRequest(
        @Header("Authorization") token: String,
        @Body request: Any
    ): Response<AuthResponse>
}
