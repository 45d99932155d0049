/*
 * Runs the toolbar's preview and code-download actions as an MVI view model: events come in
 * through handleEvent, the work runs in launched coroutines, and progress reaches the UI as
 * status-bar effects. State holds the editing project, the Java home path and the device list. On
 * construction the view model mirrors the editing project and Java home from use-case flows and
 * polls the devices every four seconds. Preview and download both load the project (the owner's
 * copy when ownerId names another user), refuse Viewers of shared projects, save the project and
 * then stream status updates from the use case. A preview checks for a JDK first; if none is
 * found, its params are parked in pendingPreviewAppParams until an OnRunPreviewApp event arrives,
 * which can ask for a JDK download.
 */
package io.zaltabex.presentation.toolbar.viewmodel

import androidx.annotation.VisibleForTesting
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.Res
import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.model.project.issue.NavigatableDestination
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.domain.project.LoadSharedProjectParams
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.toolbar.model.DownloadCodeRequest
import io.zaltabex.domain.toolbar.model.RunPreviewRequest
import io.zaltabex.domain.toolbar.usecases.ToolbarUseCases
import io.zaltabex.domain.util.isTest
import io.zaltabex.download_jdk_needed_message
import io.zaltabex.downloading_jdk
import io.zaltabex.failed_to_download_jdk
import io.zaltabex.finished_downloading_jdk
import io.zaltabex.platform.device.Device
import io.zaltabex.platform.getEnvVar
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.mvi.MviViewModel
import io.zaltabex.presentation.toolbar.viewmodel.model.PreviewAppParams
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import org.jetbrains.compose.resources.getString
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * KMAuthUserArg may be null, and a blank ownerId means the project belongs to the user.
 * onRunPreviewApp and onDownloadCode return without doing anything when there is no user.
 */
class ToolbarViewModel(
    private val KMAuthUserArg: KMAuthUser?,
    private val ownerId: String = ""
) : MviViewModel<ToolbarContract.Event, ToolbarContract.State, ToolbarContract.Effect>(), KoinComponent {

    /**
     * Koin resolves the use cases lazily on first access, passing the user as a parameter so they
     * are built for this user.
     */
    private val useCases: ToolbarUseCases by inject {
        parametersOf(KMAuthUserArg)
    }

    /**
     * Holds the latest preview build, so that starting a new run can cancel the previous one and
     * onCleared can stop it.
     */
    private var runPreviewJob: Job? = null

    init {
        // A null emission keeps the previous editingProject instead of clearing it.
        collect(useCases.observeEditingProject()) { project ->
            setState { copy(editingProject = project ?: editingProject) }
        }

        collect(useCases.observeJavaHome()) { javaHome ->
            setState { copy(javaHomePath = javaHome) }
        }

        // Poll the available devices every 4 seconds, keeping the current selection when still present
        launch {
            while (isActive) {
                val devicesResult = useCases.getAvailableDevices().first()
                // Results other than Success leave the previous device list in place, and the
                // delay still applies before the next poll.
                if (devicesResult is Resource.Success) {
                    val newDevices = devicesResult.data
                    val currentDeviceName = currentState.selectedDevice.getDeviceName()
                    // When the selected name is no longer in the new list, the first entry becomes
                    // the selection.
                    val newSelectedDevice = newDevices.find { it.getDeviceName() == currentDeviceName }
                        ?: newDevices.first()

                    setState {
                        copy(
                            availableDevices = newDevices,
                            selectedDevice = newSelectedDevice
                        )
                    }
                }
                // The loop ends only when the coroutine is cancelled, either through the isActive
                // check or while suspended in this delay.
                delay(4000L)
            }
        }
    }

    /**
     * A project counts as shared when ownerId is non-blank and differs from the user id. For
     * example, ownerId "a" with user "b" is shared, while "a" with "a" is not. With no user, any
     * non-blank ownerId counts as shared.
     */
    private fun isSharedProject() = ownerId.isNotBlank() && ownerId != KMAuthUserArg?.id

    /**
     * Picks the shared or own loader by isSharedProject and returns only the first Resource its
     * flow emits.
     */
    private suspend fun loadCurrentProject(projectFileName: String) =
        if (isSharedProject())
            useCases.loadSharedProject(LoadSharedProjectParams(ownerId, projectFileName)).first()
        else
            useCases.loadProject(projectFileName).first()

    /**
     * Own projects can always be built. For a shared project the role is resolved from both id and
     * email, and every role except Viewer passes.
     */
    private fun canBuild(project: Project): Boolean {
        if (!isSharedProject()) return true
        val role = project.roleOf(KMAuthUserArg?.id, KMAuthUserArg?.email)
        return role != CollaboratorRole.Viewer
    }

    override fun createInitialState(): ToolbarContract.State {
        return ToolbarContract.State()
    }

    override fun handleEvent(event: ToolbarContract.Event) {
        when (event) {
            is ToolbarContract.Event.OnSelectedDeviceNameChanged -> {
                // An unknown device name falls back to the first available device.
                val newDevice = currentState.availableDevices
                    .firstOrNull { it.getDeviceName() == event.deviceName }
                    ?: currentState.availableDevices.first()

                setState {
                    copy(selectedDevice = newDevice)
                }
            }

            is ToolbarContract.Event.OnCheckPreviewApp -> {
                checkPreviewAvailability(event.params)
            }

            // Drops the preview request that checkPreviewAvailability parked in state.
            ToolbarContract.Event.OnResetPendingPreviewRequest -> {
                setState {
                    copy(pendingPreviewAppParams = null)
                }
            }

            is ToolbarContract.Event.OnRunPreviewApp -> {
                // Skips the availability check. When downloadJdk is true, a JDK is fetched before
                // the run.
                runPreviewApp(event.params, event.downloadJdk)
            }

            is ToolbarContract.Event.OnDownloadCode -> {
                downloadCode(event.projectFileName)
            }

            is ToolbarContract.Event.OnSetPendingFocuses -> {
                setPendingFocuses(event.destination, event.context)
            }
        }
    }

    /**
     * The JDK counts as available only on a Success carrying true. An Error is treated like a
     * missing JDK, so the params are parked for the UI instead of running.
     */
    private fun checkPreviewAvailability(params: PreviewAppParams) {
        launch {
            val resource = useCases.checkJdkAvailability(params.javaHomePath).first()
            val isJdkAvailable = resource is Resource.Success && resource.data

            if (isJdkAvailable) {
                runPreviewApp(params)
            } else {
                setState {
                    copy(pendingPreviewAppParams = params)
                }
            }
        }
    }

    private fun runPreviewApp(previewAppParams: PreviewAppParams, downloadJdk: Boolean = false) {
        launch {
            setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Normal) }

            // Starts from the caller's path, which a successful download replaces.
            var localJavaHomePath: PathSetting? = previewAppParams.javaHomePath

            if (downloadJdk) {
                val downloadingMsg = getString(Res.string.downloading_jdk)
                setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Loading(downloadingMsg)) }
                // Both an Error and a Success with a null path end the run with a Failure message.
                // A Success with a path saves that path as the Java home before the run continues.
                val result = useCases.downloadJdk().first()
                if (result is Resource.Success) {
                    localJavaHomePath = result.data
                    val finishedMsg = getString(Res.string.finished_downloading_jdk)
                    // The finished message is shown as Loading because the run is still going on.
                    setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Loading(finishedMsg)) }
                    if (localJavaHomePath == null) {
                        val failedMsg = getString(Res.string.failed_to_download_jdk)
                        setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Failure(failedMsg)) }
                        return@launch
                    }
                    useCases.saveJavaHome(localJavaHomePath).first()
                } else {
                    val failedMsg = getString(Res.string.failed_to_download_jdk)
                    setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Failure(failedMsg)) }
                    return@launch
                }
            }

            // The project is loaded only after the JDK step, so a failed download returns before
            // the project is touched.
            val projectResource = loadCurrentProject(previewAppParams.projectFileName)
            when (projectResource) {
                is Resource.Error -> {
                    setEffect {
                        ToolbarContract.Effect.OnStatusBarUpdate(
                            StatusBarUiState.Failure("Failed to run the app")
                        )
                    }
                }

                is Resource.Success -> {
                    // A Success with null data ends quietly, leaving whatever status was last
                    // shown.
                    val project = projectResource.data ?: return@launch
                    if (!canBuild(project)) {
                        setEffect {
                            ToolbarContract.Effect.OnStatusBarUpdate(
                                StatusBarUiState.Failure("You have read-only access to this project")
                            )
                        }
                        return@launch
                    }
                    // A null Java home here means no path was given and no download was asked for,
                    // so the user is told a JDK download is needed.
                    localJavaHomePath?.let {
                        setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Loading("Running the app")) }
                        onRunPreviewApp(project, previewAppParams.targetDevice, previewAppParams.availableDevices, it)
                    } ?: run {
                        val downloadJdkNeededMsg = getString(Res.string.download_jdk_needed_message)
                        setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Failure(downloadJdkNeededMsg)) }
                    }
                }
            }
        }
    }

    /**
     * The defaults fall back to Device.Web and the JAVA_HOME environment variable, which becomes
     * an empty string when unset.
     */
    @VisibleForTesting
    fun onRunPreviewApp(
        project: Project,
        device: Device = Device.Web,
        availableDevices: List<Device> = emptyList(),
        localJavaHomePath: PathSetting = PathSetting.FromEnvVar("JAVA_HOME", getEnvVar("JAVA_HOME").orEmpty())
    ) {
        val localKMAuthUser = KMAuthUserArg ?: return
        setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Loading("Generating the code")) }

        // Under test the app is built directly through AppRunner, with no save, no job and no
        // streamed status.
        if (isTest()) {
            AppRunner.buildApp(
                code = project.generateCode(),
                packageName = project.packageName,
                projectDirectory = project.name,
                copyInstructions = project.generateCopyInstructions(),
                copyLocalFileInstructions = project.generateCopyLocalFileInstructions(localKMAuthUser.id),
                writeFileInstructions = project.generateWriteFileInstructions(),
                firebaseAppInfo = project.firebaseAppInfoHolder.firebaseAppInfo,
            )
        } else {
            // Cancelling before replacing the job keeps a single preview pipeline emitting status
            // at a time.
            runPreviewJob?.cancel()
            runPreviewJob = launch {
                // The project is saved before the request, so the stored copy matches what gets
                // built.
                saveProject(project)
                val request = RunPreviewRequest(
                    project = project,
                    device = device,
                    availableDevices = availableDevices,
                    localJavaHomePath = localJavaHomePath,
                    userId = localKMAuthUser.id
                )
                // Each StatusBarUiState from the run is passed on as an effect until the flow
                // completes or the job is cancelled.
                useCases.runPreview(request).collect {
                    setEffect { ToolbarContract.Effect.OnStatusBarUpdate(it) }
                }
            }
        }
    }

    /**
     * Uses the same load and role checks as runPreviewApp, but without the JDK step.
     */
    private fun downloadCode(projectFileName: String) {
        launch {
            setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Normal) }
            val projectResource = loadCurrentProject(projectFileName)
            when (projectResource) {
                is Resource.Error -> {
                    setEffect {
                        ToolbarContract.Effect.OnStatusBarUpdate(
                            StatusBarUiState.Failure("Failed to download the code")
                        )
                    }
                }

                is Resource.Success -> {
                    val project = projectResource.data ?: return@launch
                    if (!canBuild(project)) {
                        setEffect {
                            ToolbarContract.Effect.OnStatusBarUpdate(
                                StatusBarUiState.Failure("You have read-only access to this project")
                            )
                        }
                        return@launch
                    }
                    onDownloadCode(project)
                }
            }
        }
    }

    @VisibleForTesting
    fun onDownloadCode(project: Project) {
        val localKMAuthUser = KMAuthUserArg ?: return
        setEffect { ToolbarContract.Effect.OnStatusBarUpdate(StatusBarUiState.Loading("Generating the code")) }
        // This coroutine isn't stored in a job, so a second download doesn't cancel the first and
        // onCleared doesn't cancel it explicitly.
        launch {
            saveProject(project)
            val request = DownloadCodeRequest(project, localKMAuthUser.id)
            useCases.downloadCode(request).collect {
                setEffect { ToolbarContract.Effect.OnStatusBarUpdate(it) }
            }
        }
    }

    /**
     * Sets the pending destination and its context directly on the project object held in state,
     * not through setState, and then persists it.
     */
    private fun setPendingFocuses(destination: NavigatableDestination, context: DestinationContext) {
        val project = currentState.editingProject
        project.screenHolder.pendingDestination = destination
        project.screenHolder.pendingDestinationContext = context
        saveProject(project)
    }

    /**
     * The source string tags where the update came from. The empty collector is used because only
     * the update's side effect matters.
     */
    private fun saveProject(project: Project) {
        val request = UpdateProjectRequest(
            project = project,
            source = "Vista previa/Descarga de código"
        )
        collect(useCases.updateProject(request)) {}
    }

    override fun onCleared() {
        super.onCleared()
        // After the base cleanup, the running preview job is cancelled explicitly.
        runPreviewJob?.cancel()
    }
}
