/*
 * Reads the stored token once from the platform data store under a fixed key, taking the first
 * value its observed flow emits.
 */
package io.zaltabex.data.firestore.source.local

import androidx.compose.runtime.internal.StabilityInferred
import io.zaltabex.platform.datastore.PlatformDataStore
import kotlinx.coroutines.flow.first

/**
 * Local (DataStore-backed) data-source for the stored Firebase OAuth access token.
 */
@StabilityInferred(parameters = 0)
public class FirestoreLocalDataSource(private val dataStore: PlatformDataStore) {

    /**
     * Suspends until the flow emits, and first() throws if the flow completes without a value.
     */
    public suspend fun getAccessToken(): String =
        dataStore.observeString(KEY_FIREBASE_ACCESS_TOKEN).first()

    companion object {
        private const val KEY_FIREBASE_ACCESS_TOKEN = "firebase_oauth_access_token"
    }
}
