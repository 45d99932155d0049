package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.DeployAndroidRequest
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.deployment.AndroidDeploymentStorageConfig

/**
 * Builds and deploys the project's Android app via [AppRunner]. When a signing keystore is
 * generated during the run, it is uploaded to deployment storage and its path is recorded in the
 * Android storage config, so later deployments reuse the same key.
 */
open class DeployAndroidUseCase(
    private val configRepository: IDeploymentConfigRepository,
    private val storageRepository: IDeploymentStorageRepository
) : UseCaseIn<DeployAndroidRequest>() {
    /**
     * Fails with IllegalArgumentException before any download or build when no launcher icon is
     * set. `stored` is read once, before the build, so the cached-keystore check afterwards sees
     * the config as it was at the start. The build always runs. The keystore is uploaded and
     * recorded only when the run reports a generated keystore and no keystore path was already
     * stored.
     */
    override val block: suspend (DeployAndroidRequest) -> Unit = block@{ request ->
        val project = request.project
        val userId = request.userId
        val config = request.config
        val stored = project.deploymentConfigHolder.config.android
        require(project.appAssetHolder.launcherIconBlobInfo.value != null) {
            "Launcher icon no configurado. Ve a Settings → App Assets y sube un PNG de 1024×1024 antes de publicar."
        }
        request.onLog("Starting Android deployment…")
        request.onLog("Preparing credentials…")

        storageRepository.ensureLauncherIconCached(userId, project)

        val serviceAccountPath = storageRepository.downloadToTemp(
            userId, project, stored.serviceAccountGcsPath
        )
        val (keystorePassword, keyPassword) = configRepository.ensureSigningCredentials(project)
        // A keystore kept by an earlier deploy is signed with again; "" lets the build generate one.
        val keystorePath = storageRepository.downloadToTemp(userId, project, stored.keystoreGcsPath)

        request.onLog("Generating code…")

        var generatedKeystorePath: String? = null
        AppRunner.deployAndroid(
            projectFiles = project.generateCode(),
            packageName = project.packageName,
            appDisplayName = project.name,
            bundledAssetPaths = project.generateCopyInstructions(),
            assetFilePaths = project.generateCopyLocalFileInstructions(userId),
            writeFiles = project.generateWriteFileInstructions(),
            firebaseConfig = project.firebaseAppInfoHolder.firebaseAppInfo,
            serviceAccountJsonPath = serviceAccountPath,
            track = config.track.apiValue,
            versionCode = config.versionCode,
            versionName = config.versionName,
            releaseNotes = config.releaseNotes,
            keystorePath = keystorePath,
            keystorePassword = keystorePassword,
            keyAlias = project.packageName,
            keyPassword = keyPassword,
            onKeystoreGenerated = { generatedKeystorePath = it },
            request.onAabBuilt,
            onLog = request.onLog
        )

        // Persist the newly generated keystore so this project always uses the same signing key.
        val keystoreLocalPath = generatedKeystorePath ?: return@block
        val gcsFileName = "deployment/android/keystore.jks"
        if (stored.keystoreGcsPath.isNotEmpty()) return@block // already cached

        storageRepository.uploadFilePath(userId, project, gcsFileName, keystoreLocalPath)

        configRepository.updateAndroidStorageConfig(project) {
            // The stored path puts the user and project ids in front of the upload name. For
            // example, user "u1" and project "p9" give "u1/p9/deployment/android/keystore.jks".
            it.copy(keystoreGcsPath = "$userId/${project.id}/${gcsFileName}")
        }
        request.onLog("Keystore kept with the project: $gcsFileName")
    }
}
