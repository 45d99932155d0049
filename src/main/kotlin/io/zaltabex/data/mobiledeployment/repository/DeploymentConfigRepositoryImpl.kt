/*
 * Converts a project's stored deployment settings into the Android and iOS models used for mobile
 * deployment, and writes edited models back. The settings live in the project's
 * deploymentConfigHolder, which holds one config with an android section and an ios section.
 * loadConfig only reads that config. The save methods and ensureSigningCredentials all write
 * through updateAndroidStorageConfig or updateIosStorageConfig. Each of those replaces the whole
 * config with a copy in which only one platform section has changed.
 */
package io.zaltabex.data.mobiledeployment.repository

import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.GooglePlayTrack
import io.zaltabex.domain.mobiledeployment.model.IosDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.LoadDeploymentConfigResult
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.deployment.AndroidDeploymentStorageConfig
import io.zaltabex.domain.model.project.deployment.DeploymentConfig
import io.zaltabex.domain.model.project.deployment.IosDeploymentStorageConfig
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class DeploymentConfigRepositoryImpl : IDeploymentConfigRepository {

    override suspend fun loadConfig(project: Project): LoadDeploymentConfigResult {
        val android = project.deploymentConfigHolder.config.android
        val ios = project.deploymentConfigHolder.config.ios

        // The stored track string is matched against each entry's apiValue. A value that matches
        // no entry loads as Internal rather than failing.
        val androidConfig = AndroidDeploymentConfig(
            track = GooglePlayTrack.entries.firstOrNull { it.apiValue == android.track }
                ?: GooglePlayTrack.Internal,
            versionCode = android.versionCode,
            versionName = android.versionName,
            releaseNotes = android.releaseNotes,
        )

        val iosConfig = IosDeploymentConfig(
            apiKeyId = ios.apiKeyId,
            apiIssuerId = ios.apiIssuerId,
            teamId = ios.teamId,
            versionName = ios.versionName,
            buildNumber = ios.buildNumber,
            releaseNotes = ios.releaseNotes,
        )

        // A non-empty stored path counts as a finished upload. Only the last path segment is kept
        // as the display name, so "a/b/key.json" becomes "key.json", and a path with no slash is
        // kept whole.
        val androidServiceAccountState = if (android.serviceAccountGcsPath.isNotEmpty())
            UploadState.Done(android.serviceAccountGcsPath.substringAfterLast("/"))
        else UploadState.Idle

        val iosApiKeyState = if (ios.apiKeyGcsPath.isNotEmpty())
            UploadState.Done(ios.apiKeyGcsPath.substringAfterLast("/"))
        else UploadState.Idle

        // The signing alias comes from the project's packageName, not from the stored Android
        // section.
        return LoadDeploymentConfigResult(
            androidConfig = androidConfig,
            iosConfig = iosConfig,
            serviceAccountUploadState = androidServiceAccountState,
            apiKeyUploadState = iosApiKeyState,
            signingAlias = project.packageName,
            signingKeystorePassword = android.keystorePassword,
            signingKeyPassword = android.keyPassword,
        )
    }

    /**
     * Only track, version and release notes are overwritten. The track is stored as its apiValue,
     * which loadConfig maps back. Passwords and the service-account path keep their stored values.
     */
    override suspend fun saveAndroidConfig(
        project: Project,
        config: AndroidDeploymentConfig,
    ) {
        updateAndroidStorageConfig(project) { stored ->
            stored.copy(
                track = config.track.apiValue,
                versionCode = config.versionCode,
                versionName = config.versionName,
                releaseNotes = config.releaseNotes
            )
        }
    }

    /**
     * The stored API key path is not touched here, so a saved key upload survives edits to these
     * fields.
     */
    override suspend fun saveIosConfig(
        project: Project,
        config: IosDeploymentConfig,
    ) {
        updateIosStorageConfig(project) { stored ->
            stored.copy(
                apiKeyId = config.apiKeyId,
                apiIssuerId = config.apiIssuerId,
                teamId = config.teamId,
                versionName = config.versionName,
                buildNumber = config.buildNumber,
                releaseNotes = config.releaseNotes
            )
        }
    }

    @OptIn(ExperimentalUuidApi::class)
    override suspend fun ensureSigningCredentials(project: Project): Pair<String, String> {
        val existing = project.deploymentConfigHolder.config.android
        // Stored passwords are reused only when both are non-empty. If either is empty, both are
        // regenerated, which replaces a lone stored password.
        if (existing.keystorePassword.isNotEmpty() && existing.keyPassword.isNotEmpty()) {
            return existing.keystorePassword to existing.keyPassword
        }

        // Removing the four hyphens from a UUID string leaves 32 hex characters.
        val storePass = Uuid.random().toString().replace("-", "")
        val keyPass = Uuid.random().toString().replace("-", "")

        // The new passwords are stored before they are returned, so later calls and loadConfig see
        // the same pair.
        updateAndroidStorageConfig(project) { current ->
            current.copy(keystorePassword = storePass, keyPassword = keyPass)
        }

        return storePass to keyPass
    }

    override suspend fun updateAndroidStorageConfig(
        project: Project,
        transform: (AndroidDeploymentStorageConfig) -> AndroidDeploymentStorageConfig
    ) {
        // The config is read once, one section is transformed, and the whole config is reassigned.
        // This carries the other platform's section over unchanged.
        val current = project.deploymentConfigHolder.config
        project.deploymentConfigHolder.config =
            current.copy(android = transform(current.android))
    }

    override suspend fun updateIosStorageConfig(
        project: Project,
        transform: (IosDeploymentStorageConfig) -> IosDeploymentStorageConfig
    ) {
        val current = project.deploymentConfigHolder.config
        project.deploymentConfigHolder.config =
            current.copy(ios = transform(current.ios))
    }
}
