/*
 * Stores the signed-in user's details in the app's Preferences DataStore and reads them back as a
 * UserSession. saveSession writes them and marks the user logged in, and getSession and isLoggedIn
 * read one snapshot through userSessionFlow.
 */
package com.prirevik.data.local.session

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.prirevik.data.local.preferences.dataStore
import com.prirevik.domain.model.auth.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class SessionManager(private val context: Context) {
    
    private object PreferencesKeys {
        val USER_ID = stringPreferencesKey("user_id")
        val NAME = stringPreferencesKey("name")
        val EMAIL = stringPreferencesKey("email")
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
    }
    
    /**
     * Missing keys fall back to empty strings and false, so before any login or after clearSession
     * the flow emits a logged-out session, not null. The NAME key feeds lenderName.
     */
    val userSessionFlow: Flow<UserSession> = context.dataStore.data.map { preferences ->
        UserSession(
            userId = preferences[PreferencesKeys.USER_ID] ?: "",
            email = preferences[PreferencesKeys.EMAIL] ?: "",
            authToken = preferences[PreferencesKeys.AUTH_TOKEN] ?: "",
            lenderName = preferences[PreferencesKeys.NAME] ?: "",
            isLoggedIn = preferences[PreferencesKeys.IS_LOGGED_IN] ?: false
        )
    }
    
    suspend fun saveSession(userId: String, name: String, email: String, authToken: String) {
        // A single edit call applies all five writes together, so readers never see a half-written
        // session.
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.USER_ID] = userId
            preferences[PreferencesKeys.NAME] = name
            preferences[PreferencesKeys.EMAIL] = email
            preferences[PreferencesKeys.AUTH_TOKEN] = authToken
            preferences[PreferencesKeys.IS_LOGGED_IN] = true
        }
    }
    
    suspend fun clearSession() {
        context.dataStore.edit { preferences ->
            preferences.clear()
        }
    }
    
    suspend fun getSession(): UserSession {
        // Takes only the current stored value and then stops collecting.
        return userSessionFlow.first()
    }
    
    suspend fun isLoggedIn(): Boolean {
        return getSession().isLoggedIn
    }
}
