/*
 * Deploys a project to iOS from a DeployIosRequest. It first requires a launcher icon, then caches
 * that icon and downloads the App Store API key file to a temporary path. Last, it passes the
 * project's generated code and file instructions, plus the request's signing and version settings,
 * to AppRunner.deployIos. Progress goes through request.onLog, which is also handed on to
 * AppRunner.
 */
package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.model.DeployIosRequest

/**
 * Runs [AppRunner.deployIos].
 *
 * Validates that a launcher icon exists, downloads the API key file to temp,
 * and calls the deploy.
 */
open class DeployIosUseCase(
    private val configRepository: IDeploymentConfigRepository,
    private val storageRepository: IDeploymentStorageRepository,
) : UseCaseIn<DeployIosRequest>() {
    /**
     * If launcherIconBlobInfo holds null, require throws IllegalArgumentException before anything
     * is logged or downloaded. The key file's path comes from the project's stored iOS config,
     * while key id, issuer, team, version and build come from request.config. The package name
     * serves as both packageName and bundleId.
     */
    override val block: suspend (DeployIosRequest) -> Unit = { request ->
        val project = request.project
        val userId = request.userId
        val config = request.config
        val gcsPaths = project.deploymentConfigHolder.config.ios

        require(project.appAssetHolder.launcherIconBlobInfo.value != null) {
            "Launcher icon no configurado. Ve a Settings → App Assets y sube un PNG de 1024×1024 antes de publicar."
        }
        request.onLog("Starting iOS deployment…")
        request.onLog("Preparing credentials…")
        storageRepository.ensureLauncherIconCached(userId, project)

        val apiKeyPath = storageRepository.downloadToTemp(userId, project, gcsPaths.apiKeyGcsPath)

        request.onLog("Generating code…")
        AppRunner.deployIos(
            code = project.generateCode(),
            packageName = project.packageName,
            applicationName = project.name,
            copyInstructions = project.generateCopyInstructions(),
            copyLocalFileInstructions = project.generateCopyLocalFileInstructions(userId),
            writeInstructions = project.generateWriteFileInstructions(),
            firebaseAppInfo = project.firebaseAppInfoHolder.firebaseAppInfo,
            bundleId = project.packageName,
            apiKeyPath = apiKeyPath,
            apiKeyId = config.apiKeyId,
            apiIssuerId = config.apiIssuerId,
            teamId = config.teamId,
            versionName = config.versionName,
            buildNumber = config.buildNumber,
            changelog = config.releaseNotes,
            onLog = request.onLog,
        )
    }
}
