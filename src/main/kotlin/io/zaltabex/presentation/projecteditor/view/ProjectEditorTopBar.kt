/*
 * Builds the project editor's top bar from the toolbar view model's state, the signed-in user's
 * role and the status bar's state. Left to right come back, project name, AI buttons, a spacer,
 * issues, git, device picker, run and download. Clicks turn into ToolbarContract events, and the
 * view model's effects reach onStatusChanged through one LaunchedEffect. Two dialogs hang off the
 * bar: a JDK prompt, shown while the state holds pending preview params, and the git manager,
 * whose restore copies contents into the current project and then saves it.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material.icons.outlined.AutoFixHigh
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Download
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.PhoneAndroid
import androidx.compose.material.icons.outlined.PlayArrow
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.navigation.NavHostController
import io.zaltabex.Res
import io.zaltabex.cancel
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.domain.model.project.copyProjectContents
import io.zaltabex.domain.model.project.issue.TrackableIssue
import io.zaltabex.domain.model.project.issue.findIssues
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.download_jdk_needed_message
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.git.view.GitManagerScreen
import io.zaltabex.presentation.toolbar.view.IssueSortComparator
import io.zaltabex.presentation.toolbar.view.LeftToolbar
import io.zaltabex.presentation.toolbar.view.navigateFromBadgeTopLevel
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel
import io.zaltabex.presentation.toolbar.viewmodel.model.PreviewAppParams
import io.zaltabex.presentation.view.common.Tooltip
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.stringResource

/**
 * Public so tests can find the bar by its tag.
 */
const val TOP_BAR_TEST_TAG = "ProjectEditorTopBar"

/**
 * The editor's top bar: back to the projects, the project's name, the AI chat and one-screen
 * assistant buttons, the project's issues, the git manager, and the run control (device picker,
 * run) and code download.
 * Run and download report through [onStatusChanged] (the toolbar's effects); a run that needs a JDK
 * first asks to download one.
 */
@Composable
fun ProjectEditorTopBar(
    currentProject: Project?,
    toolbarViewModel: ToolbarViewModel,
    projectId: String,
    aiEnabled: Boolean,
    onToggleAiChatDialog: () -> Unit,
    onToggleAiAssistantDialog: () -> Unit,
    onStatusChanged: (StatusBarUiState) -> Unit,
    statusBarUiState: StatusBarUiState,
    navController: NavHostController,
    onBack: (() -> Unit)?,
) {
    // Reading the state here recomposes the bar whenever the toolbar state changes.
    val toolbarState by toolbarViewModel.state.collectAsState()
    val user = LocalKMAuthUser.current
    // Read-only only for the Viewer role. With no project, roleOf is not called, the result is
    // null and the bar is not read-only. A missing user passes null id and email.
    val isReadOnly = currentProject?.roleOf(user?.id, user?.email) == CollaboratorRole.Viewer
    // Run and download are disabled while the status bar shows Loading.
    val isRunning = statusBarUiState is StatusBarUiState.Loading
    var showGitManager by remember { mutableStateOf(false) }
    // Tied to the bar's composition; the save after a git restore runs here.
    val scope = rememberCoroutineScope()

    // Keyed by the view model, so the collection starts again only for a new instance, and stops
    // when the bar leaves the composition.
    LaunchedEffect(toolbarViewModel) {
        collectToolbarEffects(toolbarViewModel, onStatusChanged)
    }

    Row(
        modifier = Modifier.fillMaxWidth().height(48.dp).padding(horizontal = 8.dp).testTag(TOP_BAR_TEST_TAG),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // No back button when no onBack is given.
        if (onBack != null) {
            Tooltip(text = "Proyectos") {
                IconButton(onClick = onBack, modifier = Modifier.testTag("TopBar/Back")) {
                    Icon(Icons.AutoMirrored.Outlined.ArrowBack, contentDescription = "Proyectos")
                }
            }
        }
        Box(Modifier.size(16.dp), contentAlignment = Alignment.Center) { TopBarSquare() }
        // An empty name while no project is loaded.
        Text(
            text = currentProject?.name.orEmpty(),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.testTag("TopBar/ProjectName"),
        )
        // Viewers still get the chat toggle but not the screen assistant.
        if (aiEnabled) {
            LeftToolbar(onToggleVisibilityOfAiChatDialog = onToggleAiChatDialog)
            if (!isReadOnly) {
                Tooltip(text = "Crear pantalla con IA") {
                    IconButton(onClick = onToggleAiAssistantDialog, modifier = Modifier.testTag("TopBar/AiAssistant")) {
                        Icon(Icons.Outlined.AutoFixHigh, contentDescription = "Crear pantalla con IA")
                    }
                }
            }
        }
        // Takes the free width, pushing everything after it to the right end.
        Spacer(Modifier.weight(1f))

        // No project means an empty, issue-free list.
        val issues = currentProject?.findIssues().orEmpty().sortedWith(IssueSortComparator())
        // The pending focus is sent before navigating, so it is already set when the target editor
        // opens.
        IssuesBadge(issues) { issue ->
            toolbarViewModel.setEvent(ToolbarContract.Event.OnSetPendingFocuses(issue.issue.destination, issue.context))
            issue.navigateFromBadgeTopLevel(navController)
        }

        // Hidden while no project is loaded and for viewers.
        if (currentProject != null && !isReadOnly) {
            Tooltip(text = "Git") {
                IconButton(onClick = { showGitManager = true }, modifier = Modifier.testTag("TopBar/Git")) {
                    Icon(Icons.Outlined.History, contentDescription = "Git")
                }
            }
        }

        // Devices are passed by name; the picked name goes back as an event.
        DevicePicker(
            devices = toolbarState.availableDevices.map { it.getDeviceName() },
            selected = toolbarState.selectedDevice.getDeviceName(),
            onSelect = { toolbarViewModel.setEvent(ToolbarContract.Event.OnSelectedDeviceNameChanged(it)) },
        )
        Tooltip(text = "Ejecutar la vista previa") {
            // The params capture the state at the moment of the click: JDK path, the selected and
            // available devices, and projectId as the file name.
            IconButton(
                onClick = {
                    toolbarViewModel.setEvent(
                        ToolbarContract.Event.OnCheckPreviewApp(
                            PreviewAppParams(
                                javaHomePath = toolbarState.javaHomePath,
                                projectFileName = projectId,
                                targetDevice = toolbarState.selectedDevice,
                                availableDevices = toolbarState.availableDevices,
                            )
                        )
                    )
                },
                enabled = !isRunning,
                modifier = Modifier.testTag("TopBar/Run"),
            ) {
                Icon(Icons.Outlined.PlayArrow, contentDescription = "Ejecutar")
            }
        }
        // Uses projectId, so it is available before the project itself has loaded.
        Tooltip(text = "Descargar el código") {
            IconButton(
                onClick = { toolbarViewModel.setEvent(ToolbarContract.Event.OnDownloadCode(projectId)) },
                enabled = !isRunning,
                modifier = Modifier.testTag("TopBar/DownloadCode"),
            ) {
                Icon(Icons.Outlined.Download, contentDescription = "Descargar el código")
            }
        }
    }

    // Shown while the state holds pending params. Confirm sends the run with downloadJdk = true
    // before the reset that clears those params. Dismissal and Cancel only reset, so no run
    // starts.
    toolbarState.pendingPreviewAppParams?.let { params ->
        AlertDialog(
            onDismissRequest = { toolbarViewModel.setEvent(ToolbarContract.Event.OnResetPendingPreviewRequest) },
            title = { Text("JDK") },
            text = { Text(stringResource(Res.string.download_jdk_needed_message)) },
            confirmButton = {
                TextButton(
                    onClick = {
                        toolbarViewModel.setEvent(ToolbarContract.Event.OnRunPreviewApp(params, downloadJdk = true))
                        toolbarViewModel.setEvent(ToolbarContract.Event.OnResetPendingPreviewRequest)
                    },
                    modifier = Modifier.testTag("TopBar/DownloadJdk"),
                ) { Text("Descargar JDK") }
            },
            dismissButton = {
                TextButton(onClick = { toolbarViewModel.setEvent(ToolbarContract.Event.OnResetPendingPreviewRequest) }) {
                    Text(stringResource(Res.string.cancel))
                }
            },
        )
    }

    // Both conditions are checked, so the dialog closes if the project goes away while it is open.
    if (showGitManager && currentProject != null) {
        // Turning off the platform default width lets the Surface keep its fixed 960 × 640 dp
        // size.
        Dialog(
            onDismissRequest = { showGitManager = false },
            properties = DialogProperties(usePlatformDefaultWidth = false),
        ) {
            Surface(
                modifier = Modifier.width(960.dp).height(640.dp),
                shape = MaterialTheme.shapes.large,
                tonalElevation = 6.dp,
            ) {
                Column {
                    // The title takes the free width and the close button sits at the end; either
                    // way of closing clears showGitManager.
                    Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("Git", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                        IconButton(onClick = { showGitManager = false }) { Icon(Icons.Outlined.Close, contentDescription = "Cerrar") }
                    }
                    // A restore replaces the editor's project contents in place, so every editor sees them,
                    // and is saved as an editor saves an edit.
                    GitManagerScreen(
                        project = currentProject,
                        onProjectRestored = { restored ->
                            currentProject.copyProjectContents(restored)
                            user?.let {
                                // The save runs only when a user is signed in; otherwise the
                                // restored contents stay in the editor unsaved. Collecting with an
                                // empty block runs the update flow to its end.
                                scope.launch { UpdateProjectUseCase(ProjectRepositoryImpl(it))(UpdateProjectRequest(currentProject, source = "Git")).collect {} }
                            }
                        },
                    )
                }
            }
        }
    }
}

/** The number of [issues]; a click lists them, and picking one opens the editor where it is fixed. */
@Composable
private fun IssuesBadge(issues: List<TrackableIssue>, onIssueSelected: (TrackableIssue) -> Unit) {
    // Local to the badge; a click opens the menu only when there are issues.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The tooltip gives the count, for example "3 problemas", or "Sin problemas" when there
        // are none.
        Tooltip(text = if (issues.isEmpty()) "Sin problemas" else "${issues.size} problemas") {
            IconButton(onClick = { expanded = issues.isNotEmpty() }, modifier = Modifier.testTag("TopBar/Issues")) {
                // The count badge appears only when there is at least one issue.
                BadgedBox(badge = { if (issues.isNotEmpty()) Badge { Text("${issues.size}") } }) {
                    // The icon turns to the error colour once any issue exists.
                    Icon(
                        Icons.Outlined.ErrorOutline,
                        contentDescription = "Problemas",
                        tint = if (issues.isEmpty()) MaterialTheme.colorScheme.onSurfaceVariant else MaterialTheme.colorScheme.error,
                    )
                }
            }
        }
        // Each item shows the issue's message above the label of the destination it navigates to.
        // A pick closes the menu before reporting the issue.
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            issues.forEach { issue ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(issue.issue.message)
                            Text(
                                issue.issue.destination.destinationToNavigate().label,
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                            )
                        }
                    },
                    onClick = {
                        expanded = false
                        onIssueSelected(issue)
                    },
                )
            }
        }
    }
}

/** The device the preview runs on, chosen from [devices]. */
@Composable
private fun DevicePicker(devices: List<String>, selected: String, onSelect: (String) -> Unit) {
    // Local to the picker; picking a device or dismissing closes the menu.
    var expanded by remember { mutableStateOf(false) }
    Box {
        // The button shows the selected name; a click opens the list.
        OutlinedButton(onClick = { expanded = true }, modifier = Modifier.height(32.dp).testTag("TopBar/Device")) {
            Icon(Icons.Outlined.PhoneAndroid, contentDescription = null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text(selected, style = MaterialTheme.typography.labelMedium)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every name is listed, the selected one included; a pick closes the menu and reports
            // that name.
            devices.forEach { name ->
                DropdownMenuItem(
                    text = { Text(name) },
                    onClick = {
                        expanded = false
                        onSelect(name)
                    },
                )
            }
        }
    }
}
