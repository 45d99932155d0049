/*
 * Passes string reads and writes straight to PlatformDataStore under the same key, with no
 * defaults or conversion.
 */
package io.zaltabex.data.git.source.local

import io.zaltabex.domain.git.interfaces.IGitLocalDataSource
import io.zaltabex.platform.datastore.PlatformDataStore

class GitLocalDataSource(
    private val dataStore: PlatformDataStore
) : IGitLocalDataSource {
    /**
     * A null from the store reaches the caller unchanged.
     */
    override suspend fun getString(key: String): String? = dataStore.getString(key)
    override suspend fun putString(key: String, value: String) = dataStore.putString(key, value)
}
