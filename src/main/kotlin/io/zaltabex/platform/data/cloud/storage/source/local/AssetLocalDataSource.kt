package io.zaltabex.platform.data.cloud.storage.source.local

import io.github.vinceglb.filekit.core.PlatformFile
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.appDataDir
import io.zaltabex.platform.assetObjectName
import io.zaltabex.platform.cloud.storage.BlobIdWrapper
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.getAssetCacheFileFor
import io.zaltabex.platform.normalizeAssetFileName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import java.io.File
import java.net.URLEncoder

/**
 * The assets a project has on this device, in the local data folder:
 * `<app data>/assets/<user>/<project>/`, with `assets.json` listing them. Signed-out users' assets
 * are saved there whole ([saveAssetLocally]); signed-in users' uploaded assets are only listed
 * ([saveAsset]), their bytes stay in the cloud and the asset cache.
 */
class AssetLocalDataSource {
    private val mutex = Mutex()
    private val listSerializer = ListSerializer(BlobInfoWrapper.serializer())

    /** Copies [assetFile] into the project's asset folder under its normalized name and lists it. Throws when the file can't be read. */
    suspend fun saveAssetLocally(userId: String, projectId: String, assetFile: PlatformFile): BlobInfoWrapper {
        val fileName = normalizeAssetFileName(assetFile.name)
        val bytes = assetFile.readBytes()
        val blobInfo = BlobInfoWrapper(
            blobId = BlobIdWrapper(bucket = "", name = assetObjectName(userId, projectId, fileName)),
            fileName = fileName,
        )
        io {
            assetDir(userId, projectId).resolve(fileName).apply {
                parentFile.mkdirs()
                writeBytes(bytes)
            }
            record(userId, projectId) { it.filterNot { saved -> saved.fileName == fileName } + blobInfo }
        }
        return blobInfo
    }

    /** Lists [asset], stored elsewhere, as one of the project's assets on this device. */
    suspend fun saveAsset(userId: String, projectId: String, asset: BlobInfoWrapper) = io {
        record(userId, projectId) { it.filterNot { saved -> saved.fileName == asset.fileName } + asset }
    }

    /** Removes [asset] from the list and deletes this device's copies of it (saved and cached). */
    suspend fun deleteAsset(userId: String, projectId: String, asset: BlobInfoWrapper) = io {
        record(userId, projectId) { it - asset }
        assetDir(userId, projectId).resolve(asset.fileName).delete()
        getAssetCacheFileFor(userId, projectId, asset).delete()
        Unit
    }

    /** This device's copy of [asset]: the saved file of a signed-out user's asset, else the cached one (which may not exist). */
    fun getAssetFile(userId: String, projectId: String, asset: BlobInfoWrapper): File =
        assetDir(userId, projectId).resolve(asset.fileName).takeIf { it.exists() }
            ?: getAssetCacheFileFor(userId, projectId, asset)

    private suspend fun record(userId: String, projectId: String, change: (List<BlobInfoWrapper>) -> List<BlobInfoWrapper>) {
        mutex.withLock {
            val index = assetDir(userId, projectId).resolve("assets.json")
            val saved = if (index.exists()) jsonSerializer.decodeFromString(listSerializer, index.readText()) else emptyList()
            index.parentFile.mkdirs()
            index.writeText(jsonSerializer.encodeToString(listSerializer, change(saved)))
        }
    }

    private fun assetDir(userId: String, projectId: String): File =
        appDataDir.resolve("assets").resolve(URLEncoder.encode(userId.ifEmpty { "local" }, Charsets.UTF_8)).resolve(projectId)

    private suspend fun <T> io(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }
}
