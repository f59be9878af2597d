/*
 * Holds auth data that Gson maps from several key spellings through its alternates. The resolved
 * methods prefer top-level fields, then the nested user, then an empty string.
 */
package com.prirevik.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AuthData(
    @SerializedName(value = "userId", alternate = ["user_id", "id"])
    val userId: String? = null,
    @SerializedName(value = "name", alternate = ["nombre"])
    val name: String? = null,
    @SerializedName(value = "email", alternate = ["correo"])
    val email: String? = null,
    @SerializedName(value = "authToken", alternate = ["auth_token", "token"])
    val authToken: String? = null,
    val user: AuthUser? = null
) {
    /**
     * Tries userId, then user.id, then user.uuid; for example, if only uuid is sent, the uuid is
     * returned.
     */
    fun resolvedUserId(): String {
        return userId ?: user?.id ?: user?.uuid ?: ""
    }

    fun resolvedName(): String {
        return name ?: user?.name ?: ""
    }

    fun resolvedEmail(): String {
        return email ?: user?.email ?: ""
    }

    /**
     * Unlike the other resolved methods, this has no nested fallback, so a missing token gives an
     * empty string.
     */
    fun resolvedAuthToken(): String {
        return authToken ?: ""
    }
}
