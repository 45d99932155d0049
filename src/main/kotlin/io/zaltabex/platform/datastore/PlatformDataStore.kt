package io.zaltabex.platform.datastore

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Properties

/** A small persistent key-value store backed by a properties file. */
class PlatformDataStore(private val file: File) {
    // Shared by every store over the same file, so two stores never read it while the other writes.
    private val mutex = locks.getOrPut(file.absoluteFile) { Mutex() }

    suspend fun getString(key: String): String? = access { it.getProperty(key) }

    /** Emits the value under [key] ("" when none) each time it is collected; callers take `.first()`. */
    fun observeString(key: String): Flow<String> = flow { emit(getString(key).orEmpty()) }

    suspend fun putString(key: String, value: String) = access { it.setProperty(key, value); save(it) }

    suspend fun remove(key: String) = access { it.remove(key); save(it) }

    private fun save(properties: Properties) {
        file.parentFile.mkdirs()
        file.outputStream().use { properties.store(it, null) }
    }

    private suspend fun <T> access(block: (Properties) -> T): T = withContext(Dispatchers.IO) {
        mutex.withLock {
            val properties = Properties()
            if (file.exists()) file.inputStream().use { properties.load(it) }
            block(properties)
        }
    }

    private companion object {
        val locks = java.util.concurrent.ConcurrentHashMap<File, Mutex>()
    }
}
