/*
 * Declares suspend operations that move deployment files between local files and cloud storage for
 * a user and project. Each returns a String, except launcher-icon caching, which returns nothing.
 */
package io.zaltabex.domain.mobiledeployment.interfaces

import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.model.project.Project
import io.github.vinceglb.filekit.core.PlatformFile

/**
 * Contract for uploading files to and fetching from deployment cloud storage.
 */
interface IDeploymentStorageRepository {
    /**
     * The tab argument selects which platform the picked file is uploaded for.
     */
    suspend fun uploadFile(
        userId: String,
        project: Project,
        platform: MobileDeploymentTab,
        file: PlatformFile,
    ): String

    /**
     * Uploads a file given by local path under the supplied file name.
     */
    suspend fun uploadFilePath(
        userId: String,
        project: Project,
        fileName: String,
        filePath: String,
    ): String

    /**
     * Takes a storage object path and fetches that object into a temporary local file.
     */
    suspend fun downloadToTemp(
        userId: String,
        project: Project,
        gcsPath: String,
    ): String

    suspend fun ensureLauncherIconCached(
        userId: String,
        project: Project,
    )

    /**
     * The only operation here that needs no user or project.
     */
    suspend fun copyToDownloads(filePath: String): String
}
