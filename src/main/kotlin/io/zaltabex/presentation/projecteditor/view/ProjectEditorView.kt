/*
 * Builds the project editor screen in Compose and wires every user action to the view models as
 * events. ProjectEditorView scopes the editor's view models to an owner/project key and delegates
 * to ProjectEditorContent. ProjectEditorContent creates the ProjectEditorViewModel, collects its
 * state, and derives the visible project, the read-only flag and the AI dialog flags from that
 * state. The layout stacks a top bar, a navigation rail beside the editor area, and a status bar,
 * all sharing one NavHostController. Interactions return through setEvent calls on the editor or
 * status bar view model, and the resulting state flows back through collectAsState.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import io.zaltabex.domain.model.ProvideNavController
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.platform.auth.isAiEnabled
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.view.AiAssistantDialog
import io.zaltabex.presentation.ai.view.AiChatDialog
import io.zaltabex.presentation.navigationrail.view.LeftNavigationRail
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorContract
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorViewModel
import io.zaltabex.presentation.statusbar.view.StatusBar
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarContract
import io.zaltabex.presentation.statusbar.viewmodel.StatusBarViewModel
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel

/**
 * Tag applied to the root Column of ProjectEditorView so UI tests can locate the editor.
 */
const val MAIN_VIEW_TEST_TAG = "MainView"
const val NAVIGATION_RAIL_TEST_TAG = "NavigationRail"

/**
 * Plataformas de ejecución disponibles.
 */
private val runPlatforms = listOf(
    RunPlatform("iOS Simulator", "📱"),
    RunPlatform("Android Emulator", "🤖"),
    RunPlatform("Web Browser", "🌐"),
)

/**
 * Main view.
 */
@Composable
fun ProjectEditorView(
    projectId: String,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit,
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit,
    onBack: (() -> Unit)? = { },
    ownerId: String? = "",
) {
    // Root container that fills the space the caller gives it and carries MAIN_VIEW_TEST_TAG.
    Column(
        modifier = Modifier
            .testTag(MAIN_VIEW_TEST_TAG)
            .fillMaxSize(),
    ) {
        // The editor's view models live while this project is open, and are cleared when it closes.
        ProvideViewModelStore("$ownerId/$projectId") {
            // The store key is built with a string template, so a null ownerId with project "p1"
            // gives "null/p1" while an empty ownerId gives "/p1". These are two different scopes,
            // even though both reach the view model as an empty owner.
            ProjectEditorContent(
                projectId,
                onTitleBarRightContentSet,
                onTitleBarLeftContentSet,
                onBack,
                ownerId
            )
        }
    }
}

/**
 * Renders the editor for one project. What it shows depends on the collected contract state: the
 * project only once a role is known, a read-only banner and overlay for Viewer, and the AI dialogs
 * only when AI is enabled.
 */
@Composable
fun ProjectEditorContent(
    projectId: String,
    onTitleBarRightContentSet: (@Composable () -> Unit) -> Unit,
    onTitleBarLeftContentSet: (@Composable () -> Unit) -> Unit,
    onBack: (() -> Unit)? = { },
    ownerId: String? = ""
) {
    // The user is captured by the view model initializers below, which run only when the current
    // store has no instance yet. A user change after that does not rebuild ProjectEditorViewModel.
    val user = LocalKMAuthUser.current
    // Read on every recomposition; it gates the keyboard shortcut and both AI dialogs.
    val aiEnabled = isAiEnabled()
    val viewModel: ProjectEditorViewModel =
        viewModel {
            // A null ownerId reaches the view model as an empty string.
            ProjectEditorViewModel(
                user,
                projectId,
                ownerId ?: ""
            )
        }
    // Each new state emitted by the view model recomposes this function with the fresh values.
    val viewState: ProjectEditorContract.State by viewModel.state.collectAsState()
    // The project is hidden until the user has a role. A loaded project with currentUserRole null
    // yields null here, so the editor falls through to the loading or not-opened branch below.
    val currentProject: Project? = viewState.project.takeIf { viewState.currentUserRole != null }
    val aiAssistantUiState: AiAssistantUiState = viewState.aiAssistantUiState
    val showAiChatDialog: Boolean = viewState.showAiChatDialog
    // Modo solo lectura: el rol del usuario es Viewer en este proyecto
    val isReadOnly = viewState.currentUserRole == CollaboratorRole.Viewer
    // Created outside ProvideNavController so the same controller reaches the top bar,
    // LeftNavigationRail and ProjectEditorNavHost.
    val projectEditorNavigator: NavHostController = rememberNavController()

    // Specific modifiers
    val aiChatToggleVisibilityModifier = if (aiEnabled) {
        // Keyed on viewModel so the handler keeps its identity across recompositions and is
        // rebuilt only if the view model changes.
        val handler = remember(viewModel) {
            // Consumes only a KeyDown of K with Meta or Ctrl held, for example Cmd+K on macOS or
            // Ctrl+K elsewhere. The matching KeyUp and every other key return false and continue
            // to the focused children, so one press toggles the chat exactly once.
            fun(keyEvent: KeyEvent): Boolean = when {
                ((keyEvent.type == KeyEventType.KeyDown) && (keyEvent.key == Key.K) && (keyEvent.isMetaPressed || keyEvent.isCtrlPressed)) -> {
                    viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiChatDialog)
                    true
                }

                else -> false
            }
        }
        // Preview handlers run before descendants see the key. This modifier is also handed to
        // AiChatDialog so the same shortcut works there.
        Modifier.onPreviewKeyEvent(handler)
    } else Modifier
    // Main view
    Surface(modifier = aiChatToggleVisibilityModifier) {
        // View models initialization
        val toolbarViewModel: ToolbarViewModel =
            viewModel(key = user?.id ?: "") { ToolbarViewModel(user, ownerId ?: "") }
        // Requested without a key, so the status bar view model is shared by everything in the
        // current store. The toolbar view model above is instead keyed by the user id.
        val statusBarViewModel: StatusBarViewModel = viewModel { StatusBarViewModel() }
        val statusBarState: StatusBarContract.State by statusBarViewModel.state.collectAsState()
        // The top bar receives this value and reports changes through onStatusChanged. StatusBar
        // renders it, closing the loop through StatusBarViewModel.
        val statusBarUiState: StatusBarUiState = statusBarState.uiState
        // Composable full size for scaling
        BoxWithConstraints {
            // Screen dimensions
            val screenMaxSize = Size(maxWidth.value, maxHeight.value)
            // Project editor layout
            ProvideNavController(projectEditorNavigator) {
                // Vertical stack of top bar, divider, editor row, divider and status bar. The
                // weighted row takes whatever height the two bars leave.
                Column {
                    // Callbacks estables para ProjectEditorTopBar
                    val onToggleAiChatDialog = remember(viewModel) {
                        { viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiChatDialog) }
                    }
                    // Remembered per view model so ProjectEditorTopBar gets the same lambda
                    // instances between recompositions and can skip recomposing when nothing else
                    // changed.
                    val onStatusChanged = remember(statusBarViewModel) {
                        { state: StatusBarUiState ->
                            statusBarViewModel.setEvent(StatusBarContract.Event.OnStatusChanged(state))
                        }
                    }
                    // Top bar
                    ProjectEditorTopBar(
                        currentProject = currentProject,
                        toolbarViewModel = toolbarViewModel,
                        projectId = projectId,
                        aiEnabled = aiEnabled,
                        onToggleAiChatDialog = onToggleAiChatDialog,
                        onToggleAiAssistantDialog = { viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiAssistantDialog) },
                        onStatusChanged = onStatusChanged,
                        statusBarUiState = statusBarUiState,
                        navController = projectEditorNavigator,
                        onBack = onBack
                    )
                    // Separates the top bar from the editor row.
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainerHigh)
                    // Toolbar + Navigation host
                    Row(modifier = Modifier
                        .weight(1.0F, fill = true)
                        .fillMaxWidth()) {
                        // Left navigation rail
                        LeftNavigationRail(navigator = projectEditorNavigator)
                        // One-dp separator between the navigation rail and the editor column,
                        // stretched to the row's full height.
                        VerticalDivider(
                            modifier = Modifier
                                .fillMaxHeight()
                                .width(1.dp),
                            color = MaterialTheme.colorScheme.surfaceContainerHigh
                        )
                        // Project editor
                        Column(modifier = Modifier
                            .weight(1.0F, fill = true)
                            .fillMaxHeight()) {
                            // Banner de solo lectura para Viewer
                            if (isReadOnly) {
                                // The banner takes only its own height. The weighted Box below
                                // receives the rest, so the editor shrinks by the banner's height
                                // in Viewer mode.
                                Row(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .background(MaterialTheme.colorScheme.tertiaryContainer)
                                        .padding(horizontal = 16.dp, vertical = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    verticalAlignment = Alignment.CenterVertically
                                ) {
                                    Text("🔒", style = MaterialTheme.typography.labelMedium)
                                    // Shown beside the lock icon and tinted with
                                    // onTertiaryContainer to stay readable on the banner's
                                    // background.
                                    Text(
                                        "Modo solo lectura — no tienes permiso de edición en este proyecto",
                                        style = MaterialTheme.typography.labelMedium,
                                        color = MaterialTheme.colorScheme.onTertiaryContainer
                                    )
                                }
                            }
                            // Project editor with optional read-only overlay
                            Box(
                                modifier = Modifier
                                    .weight(1.0F, fill = true)
                                    .fillMaxWidth()
                            ) {
                                // Callbacks estables para ProjectEditorNavHost
                                val onUpdateProject = remember(viewModel) {
                                    { updatedProject: Project ->
                                        viewModel.setEvent(
                                            ProjectEditorContract.Event.OnUpdateProject(
                                                updatedProject
                                            )
                                        )
                                    }
                                }
                                // Same event as the top bar's toggle, remembered again in this
                                // scope so the nav host also gets a stable instance.
                                val onToggleShowAiChatDialog = remember(viewModel) {
                                    { viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiChatDialog) }
                                }
                                // Three outcomes are possible. With a project, the nav host is
                                // shown. With no project while loading, nothing is drawn. With no
                                // project and loading finished, ProjectNotOpened receives whatever
                                // exception the state holds.
                                if (currentProject != null) ProjectEditorNavHost(
                                    projectEditorNavigator,
                                    currentProject,
                                    aiAssistantUiState,
                                    onUpdateProject,
                                    onToggleShowAiChatDialog,
                                    screenMaxSize
                                ) else if (!viewState.isLoading) ProjectNotOpened(viewState.exception)
                                // Overlay que bloquea interacción si es Viewer
                                if (isReadOnly) {
                                    // Declared after the editor content in the same Box, so it is
                                    // placed on top and receives pointer input first. A faint 4%
                                    // black tint marks the area as locked, and blockPointerEvents
                                    // handles the pointer stream.
                                    Box(
                                        modifier = Modifier
                                            .fillMaxSize()
                                            .background(
                                                Color.Black.copy(alpha = 0.04f)
                                            )
                                            // Captura pointer events para bloquear clicks en el lienzo
                                            .pointerInput(Unit) { blockPointerEvents() }
                                    )
                                }
                            }
                        }
                    }
                    // Separates the editor row from the status bar.
                    HorizontalDivider(color = MaterialTheme.colorScheme.surfaceContainerHigh)
                    // Status bar
                    StatusBar(statusBarUiState = statusBarUiState)
                }
            }
        }
    }
    // The one-screen AI assistant (only if AI is enabled)
    if (viewState.showAiAssistantDialog && aiEnabled && currentProject != null) {
        // Composed after the Surface, outside the layout. It needs the flag, AI enabled and a
        // non-null project. Dismissing sends the same toggle event that opened it, and a single
        // generated screen is wrapped in a one-element list for OnAddScreensFromAi.
        AiAssistantDialog(
            currentProject,
            user,
            onDismiss = { viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiAssistantDialog) },
            onAddScreen = { viewModel.setEvent(ProjectEditorContract.Event.OnAddScreensFromAi(listOf(it))) },
        )
    }
    // The AI chat dialog (only if AI is enabled)
    if (showAiChatDialog && aiEnabled) {
        // Callbacks estables para AiChatDialog
        val onToggleShowAiChatDialog = remember(viewModel) {
            { viewModel.setEvent(ProjectEditorContract.Event.OnToggleShowAiChatDialog) }
        }
        // Forwards every AI assistant state change to the view model. The dialog then gets the
        // updated aiAssistantUiState back through the collected state.
        val onUpdateAiAssistantUiState = remember(viewModel) {
            { newState: AiAssistantUiState ->
                viewModel.setEvent(
                    ProjectEditorContract.Event.OnUpdateAiAssistantState(
                        newState
                    )
                )
            }
        }
        // Unlike the assistant dialog, this one does not require a project and may receive a null
        // currentProject. It gets the shortcut modifier so Cmd/Ctrl+K can close it too.
        AiChatDialog(
            currentProject,
            aiAssistantUiState,
            user,
            onToggleShowAiChatDialog,
            onUpdateAiAssistantUiState,
            aiChatToggleVisibilityModifier
        )
    }
}
