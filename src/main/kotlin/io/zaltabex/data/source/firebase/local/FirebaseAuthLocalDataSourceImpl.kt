/*
 * Stores an OAuth session's access token, refresh token and email as three string entries in the
 * platform DataStore, and rebuilds an OAuthSession from them. Clearing writes blank strings to all
 * three keys. getSession therefore treats blank values as absent. Saving or updating with a null
 * refresh token leaves the stored one in place.
 */
package io.zaltabex.data.source.firebase.local

import io.zaltabex.network.domain.auth.interfaces.OAuthLocalDataSource
import io.zaltabex.network.domain.auth.model.OAuthSession
import io.zaltabex.platform.datastore.PlatformDataStore
import kotlinx.coroutines.flow.first

/**
 * DataStore-backed implementation of [OAuthLocalDataSource].
 */
internal class FirebaseAuthLocalDataSourceImpl(
    private val dataStore: PlatformDataStore,
) : OAuthLocalDataSource {

    override suspend fun getSession(): OAuthSession? {
        val access = dataStore.observeString(KEY_ACCESS_TOKEN).first()
        val refresh = dataStore.observeString(KEY_REFRESH_TOKEN).first()
        val email = dataStore.observeString(KEY_EMAIL).first() ?: ""

        // After clearSession all three values are "", so this returns null. If only a refresh
        // token is stored, the session is still returned, with accessToken set to "".
        if (access.isNullOrBlank() && refresh.isNullOrBlank()) return null
        
        return OAuthSession(
            accessToken = access ?: "",
            refreshToken = refresh.takeIf { !it.isNullOrBlank() },
            email = email,
        )
    }

    override suspend fun saveSession(accessToken: String, refreshToken: String?, email: String) {
        dataStore.putString(KEY_ACCESS_TOKEN, accessToken)
        dataStore.putString(KEY_EMAIL, email)
        // A null refreshToken keeps whatever refresh token was stored before.
        refreshToken?.let { dataStore.putString(KEY_REFRESH_TOKEN, it) }
    }

    override suspend fun updateAccessToken(token: String, refreshToken: String?) {
        dataStore.putString(KEY_ACCESS_TOKEN, token)
        refreshToken?.let { dataStore.putString(KEY_REFRESH_TOKEN, it) }
    }

    override suspend fun clearSession() {
        dataStore.putString(KEY_ACCESS_TOKEN, "")
        dataStore.putString(KEY_REFRESH_TOKEN, "")
        dataStore.putString(KEY_EMAIL, "")
    }

    companion object {
        private const val KEY_ACCESS_TOKEN  = "firebase_oauth_access_token"
        private const val KEY_REFRESH_TOKEN = "firebase_oauth_refresh_token"
        private const val KEY_EMAIL         = "firebase_oauth_email"
    }
}
