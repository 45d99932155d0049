package io.zaltabex.platform.update

import io.zaltabex.json.jsonSerializer
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.getEnvVar
import io.zaltabex.platform.ui.openInBrowser
import kotlinx.serialization.Serializable
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

enum class DesktopOs { MAC, WINDOWS, LINUX }

fun currentDesktopOs(): DesktopOs = System.getProperty("os.name").lowercase().let {
    when {
        "mac" in it -> DesktopOs.MAC
        "win" in it -> DesktopOs.WINDOWS
        else -> DesktopOs.LINUX
    }
}

/** The newest release: its version and where its installer is downloaded. */
@Serializable
data class UpdateManifest(val version: String, val url: String)

private const val CURRENT_VERSION = "1.4.2"

/**
 * Reads the update manifest from the URL that the setting `zaltabex.update.url` (or ZALTABEX_UPDATE_URL)
 * names, and returns it when its version is newer than this one. No setting, or a check that fails
 * (logged): no update.
 */
fun checkForUpdate(): UpdateManifest? {
    val url = System.getProperty("zaltabex.update.url") ?: getEnvVar("ZALTABEX_UPDATE_URL") ?: return null
    val manifest = runCatching {
        val body = HttpClient.newHttpClient()
            .send(HttpRequest.newBuilder(URI(url)).build(), HttpResponse.BodyHandlers.ofString()).body()
        jsonSerializer.decodeFromString(UpdateManifest.serializer(), body)
    }.onFailure { DBLogger.w(it) { "Update check at $url failed" } }.getOrNull()
    return manifest?.takeIf { isNewer(it.version, CURRENT_VERSION) }
}

/** Opens the new release's download in the browser. */
fun installUpdate(manifest: UpdateManifest) = openInBrowser(manifest.url)

private fun isNewer(version: String, than: String): Boolean {
    val a = version.split('.').map { it.toIntOrNull() ?: 0 }
    val b = than.split('.').map { it.toIntOrNull() ?: 0 }
    return (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 }.compareTo(b.getOrElse(it) { 0 }) }.firstOrNull { it != 0 } == 1
}
