/*
 * Moves deployment files between the device and cloud storage for a user's project, handing each
 * transfer to the storage wrapper or platform file helpers. Uploads return a key of the form
 * userId/projectId/objectName. downloadToTemp takes such a path, writes the bytes under
 * cacheDir/projects/userId/projectId/deployment and returns the local path. Failures in uploads,
 * downloadToTemp and copyToDownloads surface as exceptions, while ensureLauncherIconCached skips a
 * missing icon silently.
 */
package io.zaltabex.data.mobiledeployment.repository

import com.github.michaelbull.result.getOrThrow
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.cacheDir
import io.zaltabex.platform.copyFileToDownloads
import io.zaltabex.platform.getAssetCacheFileFor
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.github.vinceglb.filekit.core.PlatformFile

class DeploymentStorageRepositoryImpl(
    private val storageWrapper: GoogleCloudStorageWrapper,
) : IDeploymentStorageRepository {

    override suspend fun uploadFile(
        userId: String,
        project: Project,
        platform: MobileDeploymentTab,
        file: PlatformFile
    ): String {
        // Picks the storage subfolder for the tab, so an Android file "app.apk" is stored as
        // "deployment/android/app.apk".
        val platformDir = when (platform) {
            MobileDeploymentTab.Android -> "android"
            MobileDeploymentTab.Ios -> "ios"
        }
        val gcsFileName = "deployment/$platformDir/${file.name}"
        // The bytes are decoded as UTF-8 text and passed to the wrapper as a string.
        val content = file.readBytes().decodeToString()
        storageWrapper.uploadFile(userId, project.id, gcsFileName, content).getOrThrow()
        // Prefixes the user and project ids, giving e.g. "u1/p1/deployment/ios/a.ipa".
        return "$userId/${project.id}/$gcsFileName"
    }

    override suspend fun uploadFilePath(
        userId: String,
        project: Project,
        fileName: String,
        filePath: String
    ): String {
        storageWrapper.uploadFilePath(userId, project.id, fileName, filePath).getOrThrow()
        return "$userId/${project.id}/$fileName"
    }

    override suspend fun downloadToTemp(userId: String, project: Project, gcsPath: String): String {
        // An empty path returns an empty string and downloads nothing.
        if (gcsPath.isEmpty()) return ""
        
        // Only the first component is used; null there means the fetch gave no file.
        val (wrapper) = storageWrapper.getFile(gcsPath)
        if (wrapper == null) {
            throw IllegalStateException("Could not download file from storage: $gcsPath")
        }
        
        val bytes = wrapper.contentBytes ?: throw IllegalStateException("File downloaded but has no content: $gcsPath")
        // The last segment names the local file, so "u1/p1/deployment/android/app.apk" becomes
        // "app.apk", and an existing file of that name is overwritten.
        val fileName = gcsPath.substringAfterLast("/")
        
        val tempDir = cacheDir
            .resolve("projects")
            .resolve(userId)
            .resolve(project.id)
            .resolve("deployment")
        tempDir.mkdirs()
        val tempFile = tempDir.resolve(fileName)
        tempFile.writeBytes(bytes)
        return tempFile.path
    }

    override suspend fun ensureLauncherIconCached(userId: String, project: Project) {
        val blobInfo = project.appAssetHolder.launcherIconBlobInfo.value ?: return
        val cacheFile = getAssetCacheFileFor(userId, project.id, blobInfo)
        // An existing cache file is reused as it is, with no check against storage.
        if (cacheFile.exists()) return
        
        val gcsPath = blobInfo.blobId.name
        val (wrapper) = storageWrapper.getFile(gcsPath)
        // A missing file or null content leaves the cache untouched and raises no error.
        if (wrapper != null) {
            wrapper.contentBytes?.let { bytes ->
                cacheFile.resolve("..").mkdirs()
                cacheFile.writeBytes(bytes)
            }
        }
    }

    override suspend fun copyToDownloads(filePath: String): String {
        // A null result from the platform copy is turned into an exception.
        return copyFileToDownloads(filePath)
            ?: throw IllegalStateException("Could not copy $filePath to the Downloads folder")
    }
}
