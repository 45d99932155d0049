/*
 * A view model for the mobile deployment screen of one project and user. It turns UI events into
 * state changes and into calls on MobileDeploymentUseCases, whose result flows it collects. Config
 * edits update state at once and are then saved. Uploads and deploys move their status to a final
 * Done/Success or Error/Failure. Successful saves, uploads and deploys emit a SaveProject effect.
 * Android and iOS deploys share one deployJob, so starting either one, or stopping, cancels
 * whatever is running; downloadAab depends on the bundle path an Android deploy reports.
 */
package io.zaltabex.presentation.mobiledeployment.viewmodel

import io.zaltabex.domain.Resource
import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.DeployAndroidRequest
import io.zaltabex.domain.mobiledeployment.model.DeployIosRequest
import io.zaltabex.domain.mobiledeployment.model.DeploymentStatus
import io.zaltabex.domain.mobiledeployment.model.DownloadAabRequest
import io.zaltabex.domain.mobiledeployment.model.IosDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.mobiledeployment.model.SaveAndroidConfigRequest
import io.zaltabex.domain.mobiledeployment.model.SaveIosConfigRequest
import io.zaltabex.domain.mobiledeployment.model.UploadDeploymentFileRequest
import io.zaltabex.domain.mobiledeployment.model.UploadState
import io.zaltabex.domain.mobiledeployment.usecases.MobileDeploymentUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.mvi.MviViewModel
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.Job
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class MobileDeploymentViewModel(
    private val project: Project,
    private val userId: String,
) : MviViewModel<
        MobileDeploymentContract.Event,
        MobileDeploymentContract.State,
        MobileDeploymentContract.Effect,
        >(), KoinComponent {

    /**
     * Koin's inject() resolves this lazily on first access, which happens in init through
     * loadConfig, so a MobileDeploymentUseCases binding must exist when the view model is
     * constructed.
     */
    private val useCases: MobileDeploymentUseCases by inject()

    // The running deployment, cancelled when a new one starts or the user stops it.
    private var deployJob: Job? = null

    init {
        // Runs once at construction; the screen shows the defaults from createInitialState until
        // the stored config arrives.
        loadConfig()
    }

    override fun createInitialState() = MobileDeploymentContract.State()

    override fun handleEvent(event: MobileDeploymentContract.Event) {
        // Tab changes only touch state and are never persisted; every other event reaches a use
        // case.
        when (event) {
            is MobileDeploymentContract.Event.OnTabChanged ->
                setState { copy(activeTab = event.tab) }
            is MobileDeploymentContract.Event.OnAndroidConfigChanged ->
                onAndroidConfigChanged(event.config)
            is MobileDeploymentContract.Event.OnIosConfigChanged ->
                onIosConfigChanged(event.config)
            is MobileDeploymentContract.Event.OnServiceAccountFilePicked ->
                uploadServiceAccount(event.file)
            is MobileDeploymentContract.Event.OnApiKeyFilePicked ->
                uploadApiKey(event.file)
            is MobileDeploymentContract.Event.OnDeployAndroid ->
                deployAndroid()
            is MobileDeploymentContract.Event.OnDeployIos ->
                deployIos()
            is MobileDeploymentContract.Event.OnStopDeployment ->
                stopDeployment()
            is MobileDeploymentContract.Event.OnDownloadAab ->
                downloadAab()
        }
    }

    private fun loadConfig() {
        collect(
            useCases.loadConfig.invoke(project)
        ) { result ->
            if (result is Resource.Success) {
                // Only a Success result is applied, and it replaces all config, upload and signing
                // fields at once; any other result leaves the initial state untouched.
                val r = result.data
                setState {
                    copy(
                        androidConfig = r.androidConfig,
                        iosConfig = r.iosConfig,
                        serviceAccountUploadState = r.serviceAccountUploadState,
                        apiKeyUploadState = r.apiKeyUploadState,
                        signingAlias = r.signingAlias,
                        signingKeystorePassword = r.signingKeystorePassword,
                        signingKeyPassword = r.signingKeyPassword,
                    )
                }
            }
        }
    }

    private fun onAndroidConfigChanged(config: AndroidDeploymentConfig) {
        // The state is updated before the save runs and is not reverted if the save fails, so the
        // screen can show a config that was never stored.
        setState { copy(androidConfig = config) }
        launch {
            // Each change starts a separate coroutine, so quick successive edits can have several
            // saves in flight with no ordering between them.
            collect(useCases.saveAndroidConfig.invoke(SaveAndroidConfigRequest(project, config))) { result ->
                if (result is Resource.Success) {
                    setEffect { MobileDeploymentContract.Effect.SaveProject }
                }
            }
        }
    }

    private fun onIosConfigChanged(config: IosDeploymentConfig) {
        setState { copy(iosConfig = config) }
        launch {
            collect(useCases.saveIosConfig.invoke(SaveIosConfigRequest(project, config))) { result ->
                if (result is Resource.Success) {
                    setEffect { MobileDeploymentContract.Effect.SaveProject }
                }
            }
        }
    }

    private fun uploadServiceAccount(file: PlatformFile) {
        // The service account file is sent with the Android tab; the state then ends as Done with
        // the stored file name or as Error, falling back to "Upload failed" when the exception has
        // no message.
        setState { copy(serviceAccountUploadState = UploadState.Uploading) }
        collect(
            useCases.uploadDeploymentFile.invoke(
                UploadDeploymentFileRequest(
                    project,
                    userId,
                    file,
                    MobileDeploymentTab.Android,
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(serviceAccountUploadState = UploadState.Done(result.data.fileName)) }
                    // The use case recorded the stored path in the project, which must be saved.
                    setEffect { MobileDeploymentContract.Effect.SaveProject }
                }
                is Resource.Error ->
                    setState { copy(serviceAccountUploadState = UploadState.Error(result.exception.message ?: "Upload failed")) }
            }
        }
    }

    private fun uploadApiKey(file: PlatformFile) {
        // Same flow as the service account upload, but tagged with the iOS tab and tracked in
        // apiKeyUploadState.
        setState { copy(apiKeyUploadState = UploadState.Uploading) }
        collect(
            useCases.uploadDeploymentFile.invoke(
                UploadDeploymentFileRequest(
                    project,
                    userId,
                    file,
                    MobileDeploymentTab.Ios,
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(apiKeyUploadState = UploadState.Done(result.data.fileName)) }
                    setEffect { MobileDeploymentContract.Effect.SaveProject }
                }
                is Resource.Error ->
                    setState { copy(apiKeyUploadState = UploadState.Error(result.exception.message ?: "Upload failed")) }
            }
        }
    }

    private fun deployAndroid() {
        // Cancelled before the state reset so that only the new deployment's collector goes on to
        // set a final status.
        deployJob?.cancel()
        // The deploy deletes the last build, so its bundle is no longer offered.
        setState { copy(deploymentStatus = DeploymentStatus.InProgress("Preparing build…"), buildLog = emptyList(), builtAabPath = null) }
        // Captured once: edits made during the build do not change this run, and the success
        // message uses this captured track.
        val config = currentState.androidConfig

        // Kept so that stopDeployment and the next deploy can cancel it.
        deployJob = launch {
            collect(
                useCases.deployAndroid.invoke(
                    DeployAndroidRequest(
                        project = project,
                        userId = userId,
                        config = config,
                        onLog = { line ->
                            setState { copy(buildLog = buildLog + line) }
                        },
                        onAabBuilt = { path -> setState { copy(builtAabPath = path) } },
                    )
                )
            ) { result ->
                when (result) {
                    is Resource.Success -> {
                        setState { copy(deploymentStatus = DeploymentStatus.Success("Deployed to ${config.track.displayName}")) }
                        setEffect { MobileDeploymentContract.Effect.SaveProject }
                    }
                    is Resource.Error ->
                        setState { copy(deploymentStatus = DeploymentStatus.Failure(result.exception.message ?: "Unknown error")) }
                }
            }
        }
    }

    private fun deployIos() {
        deployJob?.cancel()
        // Unlike the Android path this leaves builtAabPath as it was, so a bundle from an earlier
        // Android build stays downloadable.
        setState { copy(deploymentStatus = DeploymentStatus.InProgress("Preparing build…"), buildLog = emptyList()) }
        val config = currentState.iosConfig

        deployJob = launch {
            collect(
                useCases.deployIos.invoke(
                    DeployIosRequest(
                        project = project,
                        userId = userId,
                        config = config,
                        onLog = { line ->
                            setState { copy(buildLog = buildLog + line) }
                        },
                    )
                )
            ) { result ->
                when (result) {
                    is Resource.Success -> {
                        // The message is fixed here because, unlike the Android path, there is no
                        // track to name.
                        setState { copy(deploymentStatus = DeploymentStatus.Success("Submitted to App Store Connect")) }
                        setEffect { MobileDeploymentContract.Effect.SaveProject }
                    }
                    is Resource.Error ->
                        setState { copy(deploymentStatus = DeploymentStatus.Failure(result.exception.message ?: "Unknown error")) }
                }
            }
        }
    }

    private fun stopDeployment() {
        // Cancellation is requested without waiting for the job to end, and the status goes
        // straight to Idle; the build log and builtAabPath are kept.
        deployJob?.cancel()
        setState { copy(deploymentStatus = DeploymentStatus.Idle) }
    }

    private fun downloadAab() {
        // Does nothing until an Android deploy has reported a bundle path.
        val aabPath = currentState.builtAabPath ?: return
        // Progress lines from the download are appended to the same buildLog that the deploy
        // writes to.
        collect(
            useCases.downloadAab.invoke(
                DownloadAabRequest(aabPath) { line ->
                    setState { copy(buildLog = buildLog + line) }
                }
            )
        ) { result ->
            if (result is Resource.Error) {
                setState { copy(buildLog = buildLog + "Download failed: ${result.exception.message}") }
            }
        }
    }
}
