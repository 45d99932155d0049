/*
 * Lays out the UI builder in three columns and connects each panel to UiBuilderViewModel through
 * events. UiBuilderScreen gets the view model for the user and project, collects its effects into
 * snackbars and passes its state on. UiBuilderContent reads the current screen and focused node
 * from the view model. It owns state that is only for the view: zoom, the focus requester that
 * keeps key shortcuts working, the modifier dialog flag, the drop-target map shared with the
 * canvas, and onboarding. Key events go to the escape handler first, then the shortcut handler.
 * Palette drops are matched against the bounds the canvas records.
 */
package io.zaltabex.presentation.uibuilder.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Redo
import androidx.compose.material.icons.automirrored.outlined.Undo
import androidx.compose.material.icons.outlined.BorderOuter
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.ZoomIn
import androidx.compose.material.icons.outlined.ZoomOut
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconToggleButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.palette.PaletteNodeCallbacks
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.inspector.view.InspectorPanel
import io.zaltabex.presentation.nodetree.view.NodeTree
import io.zaltabex.presentation.palette.view.PaletteTab
import io.zaltabex.presentation.screenbuilder.view.ScreenBuilderTab
import io.zaltabex.presentation.uibuilder.view.onboarding.OnboardingAction
import io.zaltabex.presentation.uibuilder.view.onboarding.OnboardingManager
import io.zaltabex.presentation.uibuilder.view.onboarding.ProvideOnboardingLayoutOffsets
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Event
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.State
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderViewModel
import io.zaltabex.ui.LocalOnShowSnackbar
import io.zaltabex.ui.zoomablecontainer.ZoomableContainerStateHolder
import kotlin.math.roundToInt

/**
 * The UI builder of [project] for the signed-in user: palette and screen list on the left with
 * the node tree under them, the canvas in the middle, the inspector of the focused node on the
 * right. Every change is saved and handed to [onUpdateProject].
 */
@Composable
fun UiBuilderScreen(project: Project, onUpdateProject: (Project) -> Unit = {}) {
    val user = LocalKMAuthUser.current
    // The factory runs only when the key is new, so onUpdateProject is taken from the first
    // composition for this user and project; later lambdas are not passed in.
    val viewModel = viewModel(key = "uibuilder:${user?.id}:${project.id}") { UiBuilderViewModel(user, project, onUpdateProject) }
    val onShowSnackbar = LocalOnShowSnackbar.current
    // Keyed on the view model, so collection restarts only for a new one. The snackbar callback is
    // the one current when it starts.
    LaunchedEffect(viewModel) { viewModel.effect.collect(UiBuilderEffectCollector(onShowSnackbar)) }
    val state by viewModel.state.collectAsState()
    UiBuilderContent(viewModel, state)
}

@Composable
private fun UiBuilderContent(viewModel: UiBuilderViewModel, state: State) {
    // The same Project instance the view model changes, which the panels below read directly.
    val project = viewModel.project
    // Read so that a change of the screen list (not a snapshot state) redraws the builder.
    state.projectVersion
    // Read on each recomposition. Reading projectVersion above is what triggers recomposition
    // after screen list changes.
    val screen = viewModel.currentScreen()
    // With several focused nodes, only the last is shown in the inspector and receives added
    // modifiers.
    val focusedNode = viewModel.focusedNodes().lastOrNull()
    val zoom = remember { ZoomableContainerStateHolder() }
    // The view model's scale is what counts. The zoom holder is updated each time state.scale
    // changes.
    LaunchedEffect(state.scale) { zoom.updateScale(state.scale) }
    val focusRequester = remember { FocusRequester() }
    // Plain MutableState objects, so the key handlers created below can set them outside
    // composition.
    val addModifierDialogVisible = remember { mutableStateOf(false) }
    val escapeWasPressed = remember { mutableStateOf(false) }
    // Remembered per view model. It gets the zoom holder and the dialog flag so key presses can
    // zoom or open the modifier dialog.
    val shortcuts = remember(viewModel) { UiBuilderKeyShortcutHandler(viewModel, zoom, addModifierDialogVisible) }
    val escape = remember(viewModel) { EscapeKeyHandler(viewModel, escapeWasPressed) }
    // A plain map, not snapshot state. The canvas writes it during layout, and it is read only
    // when a drop happens, so writes never cause recomposition.
    val dropTargets = remember { mutableMapOf<String, Rect>() }
    val onboarding = remember { OnboardingManager() }
    val onboardingAction = remember(onboarding) { OnboardingActionHandler(onboarding) }
    // After focusing the node, keyboard focus returns to the builder Row so shortcuts keep working
    // after a click on the canvas or tree.
    val onNodeClicked = remember(viewModel) {
        { node: ComposeNode ->
            viewModel.setEvent(Event.OnNodeFocused(node.id))
            // requestFocus throws when the requester is not attached to a laid-out node, so a
            // failure is ignored.
            runCatching { focusRequester.requestFocus() }
            // Without this, the lambda would return the Result from runCatching instead of the
            // Unit that CanvasContext's callback type expects.
            Unit
        }
    }
    val paletteCallbacks = remember(viewModel) {
        object : PaletteNodeCallbacks {
            /**
             * A click adds the component with no target, leaving where it goes to the view model.
             */
            override fun onNodeClicked(trait: ComposeTrait) = viewModel.setEvent(Event.OnAddNode(trait))

            /**
             * Window positions match the boundsInWindow the canvas stores, which already include
             * the zoom. For example, a 300 by 48 row inside a 360 by 640 column wins, 14400
             * against 230400. A drop outside every container adds nothing.
             */
            override fun onNodeDropped(trait: ComposeTrait, windowPosition: Offset) {
                // The smallest container under the pointer is the innermost one.
                val target = dropTargets.filterValues { it.contains(windowPosition) }
                    .minByOrNull { it.value.width * it.value.height }?.key ?: return
                viewModel.setEvent(Event.OnAddNode(trait, target))
            }
        }
    }
    // Runs once, so the builder takes key focus when first shown.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }

    ProvideOnboardingLayoutOffsets {
        // focusable plus the requester lets this Row receive keys. The || means that when escape
        // handles a key, the shortcut handler never sees it.
        Row(
            Modifier
                .fillMaxSize()
                .focusRequester(focusRequester)
                .focusable()
                .onKeyEvent { escape(it) || shortcuts(it) },
        ) {
            Column(Modifier.width(240.dp).fillMaxHeight()) {
                // Local to this composition: 0 shows the palette and 1 the screens. It resets to
                // the palette if the builder leaves composition.
                var leftTab by remember { mutableStateOf(0) }
                PrimaryTabRow(selectedTabIndex = leftTab) {
                    Tab(selected = leftTab == 0, onClick = { leftTab = 0 }, text = { Text("Componentes") }, modifier = Modifier.testTag("UiBuilder/PaletteTab"))
                    Tab(selected = leftTab == 1, onClick = { leftTab = 1 }, text = { Text("Pantallas") }, modifier = Modifier.testTag("UiBuilder/ScreensTab"))
                }
                // Both this Box and the node tree take weight 1f, so they split the column's
                // height evenly.
                Box(Modifier.weight(1f).fillMaxWidth()) {
                    if (leftTab == 0) {
                        PaletteTab(project, paletteCallbacks, zoom)
                    } else {
                        // The first argument of onDeleteScreen is ignored, and code changes are
                        // dropped. onMoveScreen destructures its argument into from and to
                        // indices.
                        ScreenBuilderTab(
                            project = project,
                            onDeleteScreen = { _, s -> viewModel.setEvent(Event.OnScreenDeleted(s)) },
                            onEditScreen = { viewModel.setEvent(Event.OnScreenUpdated(it)) },
                            onChangeActiveScreen = { viewModel.setEvent(Event.OnScreenSelected(it)) },
                            onAddScreen = { viewModel.setEvent(Event.OnScreenAdded(it)) },
                            onDuplicateScreen = { viewModel.setEvent(Event.OnScreenDuplicated(it)) },
                            onMoveScreen = { (from, to) -> viewModel.setEvent(Event.OnScreenMoved(from, to)) },
                            onCodeChange = { _, _ -> },
                        )
                    }
                }
                HorizontalDivider()
                // Uses the same onNodeClicked as the canvas, so selecting in the tree also returns
                // key focus.
                NodeTree(
                    root = screen.rootNode.value,
                    focusedNodeIds = state.focusedNodeIds,
                    onNodeClicked = onNodeClicked,
                    onMoveNode = viewModel::onMoveNode,
                    modifier = Modifier.weight(1f).fillMaxWidth(),
                )
            }
            VerticalDivider()
            // Takes the width left between the 240 dp left column and the 300 dp inspector.
            Column(Modifier.weight(1f).fillMaxHeight()) {
                CanvasToolbar(viewModel, state, screen.name, onHelp = { onboardingAction(OnboardingAction.Start) })
                HorizontalDivider()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        // A zoomed canvas stays inside its area, off the toolbar above.
                        .clipToBounds()
                        .background(MaterialTheme.colorScheme.surfaceContainerLow)
                        // A press on the empty area around the device frame clears the focus.
                        .pointerInput(viewModel) { detectTapGestures { viewModel.setEvent(Event.OnClearFocus) } },
                    contentAlignment = Alignment.Center,
                ) {
                    // Pointer positions here are in the canvas' own (unscaled) coordinates, as the overlay draws them.
                    Box(Modifier.scale(zoom.scale).pointerInput(viewModel) { broadcastPointerMoves(viewModel) }) {
                        // The context is rebuilt on each recomposition, but dropTargets is the
                        // same remembered map, so recorded bounds survive.
                        UiBuilderCanvas(
                            screen = screen,
                            context = CanvasContext(project, state.focusedNodeIds, state.showBorders, onNodeClicked, dropTargets),
                        )
                        // Cursors are drawn inside the same scaled Box as the canvas, so positions
                        // need no conversion.
                        RemoteCursorsOverlay(state.remoteCursors, contentToScreen = { it })
                    }
                    // Drawn after the scaled Box and outside it, so the card sits over the canvas
                    // at normal size.
                    onboarding.currentStep?.let { step -> OnboardingCard(onboarding, step, onboardingAction) }
                }
            }
            VerticalDivider()
            // The view model serves as the node callbacks. node is null when nothing is focused.
            InspectorPanel(
                project = project,
                node = focusedNode,
                composeNodeCallbacks = viewModel,
                modifier = Modifier.width(300.dp).fillMaxHeight(),
            )
        }
    }
    // The dialog needs a focused node to add to, and captures the one from this composition.
    if (addModifierDialogVisible.value && focusedNode != null) {
        AddModifierDialog(
            onDismiss = { addModifierDialogVisible.value = false },
            onSelected = {
                addModifierDialogVisible.value = false
                viewModel.onModifierAdded(focusedNode, it)
            },
        )
    } else if (addModifierDialogVisible.value) {
        // A flag raised with nothing focused is cleared, so the dialog won't open later when a
        // node gets focus.
        addModifierDialogVisible.value = false
    }
}

/** Hands every pointer move over the canvas to [viewModel], for the collaborators' view; the events go on to the nodes. */
private suspend fun PointerInputScope.broadcastPointerMoves(viewModel: UiBuilderViewModel) = awaitPointerEventScope {
    // Loops until the pointerInput is cancelled, when its key changes or it leaves composition.
    while (true) {
        // The Initial pass without consuming lets presses and moves still reach the canvas nodes.
        val event = awaitPointerEvent(PointerEventPass.Initial)
        // Only Move events are forwarded. Presses, releases, enter and exit are not.
        if (event.type == PointerEventType.Move) {
            // Only the first pointer's position is sent, in the scaled Box's own coordinates.
            event.changes.firstOrNull()?.position?.let { viewModel.onCanvasPointerMoved(it.x, it.y) }
        }
    }
}

/**
 * The bar above the canvas: screen name, undo and redo, zoom, border toggle and the onboarding
 * tour.
 */
@Composable
private fun CanvasToolbar(viewModel: UiBuilderViewModel, state: State, screenName: String, onHelp: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(screenName, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
        // Undo and redo are enabled only when the state allows them.
        IconButton(onClick = { viewModel.setEvent(Event.OnUndo) }, enabled = state.canUndo, modifier = Modifier.testTag("UiBuilder/Undo")) {
            Icon(Icons.AutoMirrored.Outlined.Undo, contentDescription = "Deshacer")
        }
        IconButton(onClick = { viewModel.setEvent(Event.OnRedo) }, enabled = state.canRedo, modifier = Modifier.testTag("UiBuilder/Redo")) {
            Icon(Icons.AutoMirrored.Outlined.Redo, contentDescription = "Rehacer")
        }
        // Zoom changes by 0.1 in each direction. No bound is applied here; the new value goes to
        // the view model as it is.
        IconButton(onClick = { viewModel.setEvent(Event.OnScaleChanged(state.scale - 0.1f)) }) {
            Icon(Icons.Outlined.ZoomOut, contentDescription = "Alejar")
        }
        // Rounding hides float drift from repeated 0.1 steps; a scale near 0.9 shows as "90 %".
        Text("${(state.scale * 100).roundToInt()} %", style = MaterialTheme.typography.labelMedium)
        IconButton(onClick = { viewModel.setEvent(Event.OnScaleChanged(state.scale + 0.1f)) }) {
            Icon(Icons.Outlined.ZoomIn, contentDescription = "Acercar")
        }
        IconToggleButton(checked = state.showBorders, onCheckedChange = { viewModel.setEvent(Event.OnShowBordersChanged(it)) }) {
            Icon(Icons.Outlined.BorderOuter, contentDescription = "Mostrar bordes")
        }
        IconButton(onClick = onHelp) {
            Icon(Icons.Outlined.HelpOutline, contentDescription = "Recorrido")
        }
    }
}

/**
 * Shows step number step of manager.steps. The caller draws it only when currentStep is not null,
 * and step must be a valid index into steps.
 */
@Composable
private fun OnboardingCard(manager: OnboardingManager, step: Int, onAction: (OnboardingAction) -> Unit) {
    val current = manager.steps[step]
    Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.TopCenter) {
        Card(Modifier.width(360.dp)) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shown counting from one: step 0 of four steps reads "(1/4)".
                Text("${current.title} (${step + 1}/${manager.steps.size})", style = MaterialTheme.typography.titleSmall)
                Text(current.text, style = MaterialTheme.typography.bodyMedium)
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Skipping ends the tour through the same Finish action.
                    TextButton(onClick = { onAction(OnboardingAction.Finish) }) { Text("Saltar") }
                    // No "previous" button on the first step.
                    if (step > 0) TextButton(onClick = { onAction(OnboardingAction.Previous) }) { Text("Anterior") }
                    TextButton(onClick = { onAction(OnboardingAction.Next) }) {
                        // On the last step the label changes, but the button still sends Next;
                        // what that does is up to the action handler.
                        Text(if (step == manager.steps.size - 1) "Terminar" else "Siguiente")
                    }
                }
            }
        }
    }
}

/** Ctrl/Cmd+M: picks a modifier to add to the focused node. */
@Composable
private fun AddModifierDialog(onDismiss: () -> Unit, onSelected: (ModifierWrapper) -> Unit) {
    // No confirm button: picking an entry is the choice, and Cancel or dismissing closes without
    // one.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Añadir modificador") },
        text = {
            LazyColumn {
                // Lists each entry of ModifierWrapper.values() in that order, by its display name.
                items(ModifierWrapper.values()) { wrapper ->
                    Text(
                        wrapper.displayName(),
                        modifier = Modifier.fillMaxWidth().clickable { onSelected(wrapper) }.padding(8.dp),
                    )
                }
            }
        },
        confirmButton = {},
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
