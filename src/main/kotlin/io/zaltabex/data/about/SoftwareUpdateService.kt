package io.zaltabex.data.about

import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.update.DesktopOs
import io.zaltabex.platform.update.UpdateManifest
import io.zaltabex.platform.update.checkForUpdate
import io.zaltabex.platform.update.currentDesktopOs
import io.zaltabex.platform.update.installUpdate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coordinates software updates with the update manifest.
 *
 * To check for updates, `checkForUpdates()` looks up the update manifest and remembers it for installation.
 */
class SoftwareUpdateService {
    private var pendingManifest: UpdateManifest? = null

    suspend fun getCurrentVersion(): VersionInfo {
        return VersionInfo(version = "1.4.2", isUpdateAvailable = false)
    }

    /**
     * Returns the latest available version and whether an update is available.
     *
     * @return [VersionInfo] with the latest (or current) version and update status.
     */
    suspend fun checkForUpdates(): VersionInfo = withContext(Dispatchers.IO) {
        val manifest = checkForUpdate()
        // Replaced on every check, including with null, so a check that finds no update clears any
        // earlier pending install.
        pendingManifest = manifest
        // With no manifest, the reported version falls back to the same value getCurrentVersion
        // returns.
        val latestVersion = manifest?.version ?: "1.4.2"
        VersionInfo(
            version = latestVersion,
            isUpdateAvailable = manifest != null
        )
    }

    /**
     * Returns whether online updates are supported on the current platform.
     *
     * @return True if online updates are supported.
     */
    fun canDoOnlineUpdates(): Boolean =
        currentDesktopOs() == DesktopOs.MAC

    /**
     * Installs the pending update, if any, in the background.
     */
    fun triggerUpdateUI() {
        // Does nothing until a check has found an update.
        val manifest = pendingManifest ?: return
        // Returns at once; install failures are caught and logged here, never passed to the
        // caller.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                installUpdate(manifest)
            } catch (e: Exception) {
                DBLogger.e(e) { "Manual update install failed" }
            }
        }
    }
}
