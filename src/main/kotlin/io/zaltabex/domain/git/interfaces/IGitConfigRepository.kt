package io.zaltabex.domain.git.interfaces

import io.zaltabex.domain.git.model.GitConfig

/**
 * Repository for persisting and retrieving Git configuration fields.
 */
interface IGitConfigRepository {
    /**
     * Stores one field per call; loadConfig returns all fields combined.
     */
    suspend fun saveConfig(key: String, value: String)
    suspend fun loadConfig(): GitConfig
}
