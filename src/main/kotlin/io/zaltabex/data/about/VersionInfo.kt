package io.zaltabex.data.about

/**
 * Version information for the application.
 *
 * @property version Current version string.
 * @property isUpdateAvailable Whether an update is available.
 */
data class VersionInfo(
    val version: String,
    val isUpdateAvailable: Boolean = false,
)
