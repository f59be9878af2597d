/*
 * Keeps the signed-in user's session in a Preferences DataStore named "user_session" and exposes
 * it as a flow. userSessionFlow turns each stored snapshot into a UserSession. saveSession writes
 * every field, and clearSession blanks them, so collectors receive a new session after either
 * edit.
 */
package com.prirevik.data.local.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.prirevik.domain.model.auth.UserSession
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The top-level delegate gives one DataStore per process for this file name, since DataStore does
 * not allow two active instances on the same file.
 */
internal val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_session")

class UserPreferencesRepository(private val context: Context) {

    private object PreferencesKeys {
        val USER_ID = stringPreferencesKey("user_id")
        val EMAIL = stringPreferencesKey("email")
        val AUTH_TOKEN = stringPreferencesKey("auth_token")
        val LENDER_NAME = stringPreferencesKey("lender_name")
        val IS_LOGGED_IN = booleanPreferencesKey("is_logged_in")
    }

    // Keys that were never written fall back to "" or false, so a fresh install reads as a
    // logged-out, empty session.
    val userSessionFlow: Flow<UserSession> = context.dataStore.data.map { preferences ->
        UserSession(
            userId = preferences[PreferencesKeys.USER_ID] ?: "",
            email = preferences[PreferencesKeys.EMAIL] ?: "",
            authToken = preferences[PreferencesKeys.AUTH_TOKEN] ?: "",
            lenderName = preferences[PreferencesKeys.LENDER_NAME] ?: "",
            isLoggedIn = preferences[PreferencesKeys.IS_LOGGED_IN] ?: false
        )
    }

    suspend fun saveSession(session: UserSession) {
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.USER_ID] = session.userId
            preferences[PreferencesKeys.EMAIL] = session.email
            preferences[PreferencesKeys.AUTH_TOKEN] = session.authToken
            preferences[PreferencesKeys.LENDER_NAME] = session.lenderName
            // Saving always marks the user logged in, whatever session.isLoggedIn holds.
            preferences[PreferencesKeys.IS_LOGGED_IN] = true
        }
    }

    suspend fun clearSession() {
        // Keys are overwritten with empty values rather than removed, so the flow then maps to the
        // same defaults as an unwritten store.
        context.dataStore.edit { preferences ->
            preferences[PreferencesKeys.IS_LOGGED_IN] = false
            preferences[PreferencesKeys.AUTH_TOKEN] = ""
            preferences[PreferencesKeys.USER_ID] = ""
            preferences[PreferencesKeys.EMAIL] = ""
            preferences[PreferencesKeys.LENDER_NAME] = ""
        }
    }
}
