package io.zaltabex.domain.git.interfaces

/** Suspendable key-value storage for Git configuration values. */
interface IGitLocalDataSource {
    /**
     * A null result means no value is stored for key.
     */
    suspend fun getString(key: String): String?
    suspend fun putString(key: String, value: String)
}
