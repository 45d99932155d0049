package io.zaltabex.platform

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import java.io.File
import java.net.URLEncoder

/**
 * The name an asset is stored under, usable as an Android resource name: lower case, every
 * character other than a letter, digit or `_` in the base name turned into `_`, and `asset_`
 * put before a base name that doesn't start with a letter. The extension is kept, in lower case.
 * Normalizing a normalized name gives the same name.
 */
fun normalizeAssetFileName(name: String): String {
    val fileName = name.substringAfterLast('/').substringAfterLast('\\')
    val base = fileName.substringBeforeLast('.').lowercase().replace(Regex("[^a-z0-9_]"), "_")
    val extension = fileName.substringAfterLast('.', "").lowercase().replace(Regex("[^a-z0-9]"), "")
    val safeBase = if (base.firstOrNull()?.isLetter() == true) base else "asset_$base"
    return if (extension.isEmpty()) safeBase else "$safeBase.$extension"
}

/** Object name of the asset [fileName] of a project: `<user>/<project>/assets/<fileName>` (no user part when signed out). */
fun assetObjectName(userId: String, projectId: String, fileName: String): String =
    listOf(userId, projectId, "assets", fileName).filter { it.isNotEmpty() }.joinToString("/")

/**
 * This device's copy of a stored asset, under the cache folder:
 * `<cache>/projects/<user>/<project>/assets/<fileName>`. The file may not exist yet.
 */
fun getAssetCacheFileFor(userId: String, projectId: String, blobInfo: BlobInfoWrapper): File =
    cacheDir.resolve("projects")
        .resolve(URLEncoder.encode(userId.ifEmpty { "local" }, Charsets.UTF_8))
        .resolve(projectId)
        .resolve("assets")
        .resolve(blobInfo.fileName)
