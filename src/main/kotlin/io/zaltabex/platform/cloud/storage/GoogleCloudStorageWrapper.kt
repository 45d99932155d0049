package io.zaltabex.platform.cloud.storage

import com.github.michaelbull.result.Err
import com.github.michaelbull.result.Ok
import com.github.michaelbull.result.Result
import io.github.vinceglb.filekit.core.PlatformFile
import io.zaltabex.json.jsonSerializer
import io.zaltabex.platform.assetObjectName
import io.zaltabex.platform.getAssetCacheFileFor
import io.zaltabex.platform.getEnvVar
import io.zaltabex.platform.normalizeAssetFileName
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.future.await
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.io.IOException
import java.net.URI
import java.net.URLConnection
import java.net.URLEncoder
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/**
 * Keeps project files in a Cloud Storage bucket through its JSON API: media uploads to
 * `<base>/upload/storage/v1/b/<bucket>/o?uploadType=media&name=<object>`, and object reads and
 * deletes at `<base>/storage/v1/b/<bucket>/o/<object>`.
 *
 * Settings (system property, else environment variable):
 * - `zaltabex.storage.url` / ZALTABEX_STORAGE_URL: the base URL, `https://storage.googleapis.com` by default;
 * - `zaltabex.storage.bucket` / ZALTABEX_STORAGE_BUCKET: the bucket, `zaltabex-assets` by default;
 * - `zaltabex.storage.token` / ZALTABEX_STORAGE_TOKEN: an OAuth access token sent as a bearer token, none by default.
 *
 * Every call returns its failure (an unreadable file, an answer outside 2xx, no connection) as
 * an [Err] instead of throwing.
 */
class GoogleCloudStorageWrapper {
    private val client: HttpClient by lazy { HttpClient.newHttpClient() }

    private val baseUrl: String
        get() = (setting("zaltabex.storage.url", "ZALTABEX_STORAGE_URL") ?: "https://storage.googleapis.com").trimEnd('/')

    private val bucket: String
        get() = setting("zaltabex.storage.bucket", "ZALTABEX_STORAGE_BUCKET") ?: "zaltabex-assets"

    /**
     * Uploads [file] as the asset `<user>/<project>/assets/<normalized name>`, replacing an
     * object of that name, and keeps a copy in this device's asset cache.
     */
    suspend fun uploadAsset(userId: String, projectId: String, file: PlatformFile): Result<BlobInfoWrapper, Throwable> =
        catching {
            val fileName = normalizeAssetFileName(file.name)
            val bytes = file.readBytes()
            val blobInfo = upload(assetObjectName(userId, projectId, fileName), bytes, fileName)
            withContext(Dispatchers.IO) {
                getAssetCacheFileFor(userId, projectId, blobInfo).apply {
                    parentFile.mkdirs()
                    writeBytes(bytes)
                }
            }
            blobInfo
        }

    /** Uploads the text [content] as `<user>/<project>/<fileName>`; [fileName] may hold folders. */
    suspend fun uploadFile(userId: String, projectId: String, fileName: String, content: String): Result<BlobInfoWrapper, Throwable> =
        catching { upload("$userId/$projectId/$fileName", content.toByteArray(), fileName) }

    /** Uploads the file at [filePath] as `<user>/<project>/<fileName>`, bytes unchanged. */
    suspend fun uploadFilePath(userId: String, projectId: String, fileName: String, filePath: String): Result<BlobInfoWrapper, Throwable> =
        catching {
            val bytes = withContext(Dispatchers.IO) { File(filePath).readBytes() }
            upload("$userId/$projectId/$fileName", bytes, fileName)
        }

    /** Downloads the object named [gcsPath] (a full object name, as [BlobIdWrapper.name] holds). */
    suspend fun getFile(gcsPath: String): Result<BlobWrapper, Throwable> = catching {
        val response = send(HttpRequest.newBuilder(objectUri(gcsPath, "?alt=media")).GET())
        BlobWrapper(response.body())
    }

    /**
     * Deletes the object [name]. An object that is already gone counts as deleted, so an asset
     * can still leave a project after its object was lost.
     */
    suspend fun deleteFile(name: String): Result<Unit, Throwable> = catching {
        send(HttpRequest.newBuilder(objectUri(name, "")).DELETE(), allowNotFound = true)
        Unit
    }

    private suspend fun upload(objectName: String, bytes: ByteArray, fileName: String): BlobInfoWrapper {
        val uri = URI("$baseUrl/upload/storage/v1/b/${encode(bucket)}/o?uploadType=media&name=${encode(objectName)}")
        val contentType = URLConnection.guessContentTypeFromName(fileName) ?: "application/octet-stream"
        val response = send(
            HttpRequest.newBuilder(uri)
                .header("Content-Type", contentType)
                .POST(HttpRequest.BodyPublishers.ofByteArray(bytes))
        )
        val resource = jsonSerializer.parseToJsonElement(response.body().decodeToString()).jsonObject
        val name = resource["name"]?.jsonPrimitive?.content ?: objectName
        return BlobInfoWrapper(
            blobId = BlobIdWrapper(bucket = resource["bucket"]?.jsonPrimitive?.content ?: bucket, name = name),
            fileName = name.substringAfterLast('/'),
        )
    }

    private suspend fun send(request: HttpRequest.Builder, allowNotFound: Boolean = false): HttpResponse<ByteArray> {
        setting("zaltabex.storage.token", "ZALTABEX_STORAGE_TOKEN")?.let { request.header("Authorization", "Bearer $it") }
        val response = client.sendAsync(request.build(), HttpResponse.BodyHandlers.ofByteArray()).await()
        val status = response.statusCode()
        if (status !in 200..299 && !(allowNotFound && status == 404)) {
            throw IOException("Cloud Storage answered HTTP $status: ${response.body().decodeToString().take(300)}")
        }
        return response
    }

    private fun objectUri(name: String, query: String) = URI("$baseUrl/storage/v1/b/${encode(bucket)}/o/${encode(name)}$query")

    private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8).replace("+", "%20")

    private suspend fun <T> catching(block: suspend () -> T): Result<T, Throwable> = try {
        Ok(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Err(e)
    }

    private fun setting(property: String, env: String): String? =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: getEnvVar(env)
}
