package io.zaltabex.domain.git.model

/**
 * Stores one git setting [value] under [key] (see GitStorageKeys).
 */
data class SaveConfigRequest(
    val key: String,
    val value: String,
)
