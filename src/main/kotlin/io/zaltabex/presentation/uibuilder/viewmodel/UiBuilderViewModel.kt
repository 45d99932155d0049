/*
 * Edits the screens of one project in place and keeps undo, saving and live sharing in step with
 * every edit. Node and screen edits run inside change, which snapshots all screens as JSON before
 * the edit, pushes that snapshot for undo, bumps projectVersion, rejoins the live channel if the
 * open screen changed, and saves. Outgoing edits and pointer moves go through two channels that
 * coroutines started in init drain one send at a time. joinLiveCanvas follows whichever screen is
 * open, so every path that can switch screens ends in refresh. Channels are closed and the
 * presence channel left in onCleared.
 */
package io.zaltabex.presentation.uibuilder.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.model.action.Action
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.TabRowTrait
import io.zaltabex.domain.model.parameter.lazylist.LazyListChildParams
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.domain.model.project.appscreen.screen.composenode.VisibilityParams
import io.zaltabex.domain.model.project.copyProjectContents
import io.zaltabex.domain.model.useroperation.OperationHistory
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.usecases.PresenceUseCases
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.uibuilder.usecases.RemoteContentApplier
import io.zaltabex.domain.uibuilder.usecases.UiBuilderOperator
import io.zaltabex.domain.uibuilder.usecases.UiBuilderUseCases
import io.zaltabex.domain.util.generateUniqueName
import io.zaltabex.json.jsonSerializer
import io.zaltabex.presentation.mvi.MviViewModel
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Effect
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.Event
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract.State
import io.zaltabex.presentation.view.common.EventResult
import io.zaltabex.ui.zoomablecontainer.ZoomableContainerStateHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.ListSerializer
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.parameter.parametersOf

/**
 * Edits the screens of [project] in place: nodes added from the palette, focused, moved, deleted,
 * copied and pasted, edited by the inspectors (as [ComposeNodeCallbacks]), and the screen list.
 * Every change is saved right away and handed to [onUpdateProject]; undo and redo step through
 * JSON snapshots of the screens taken before each change.
 *
 * The open screen is shared live with the other collaborators on it ([PresenceUseCases]): the
 * pointer over the canvas and each node, trait and modifier edit are broadcast, and their cursors
 * and edits come in ([PresenceCollector], [ContentChangeCollector]). With no Realtime settings the
 * use cases do nothing.
 */
class UiBuilderViewModel(
    private val user: KMAuthUser?,
    val project: Project,
    private val onUpdateProject: (Project) -> Unit = {},
) : MviViewModel<Event, State, Effect>(), KoinComponent, ComposeNodeCallbacks {

    // Resolved on first access, which happens in init when observeEditingProject is collected.
    private val useCases: UiBuilderUseCases by lazy(UiBuilderUseCasesLookup(this, null) { parametersOf(user) })
    private val operator: UiBuilderOperator by lazy(UiBuilderOperatorLookup(this, null, null))
    private val saveProjectResultHandler = SaveProjectResultHandler()

    // Each entry is the JSON of the whole screen list from before one change, newest last;
    // redoStack is filled only by undo and emptied by any new change.
    private val undoStack = ArrayDeque<String>()
    private val redoStack = ArrayDeque<String>()

    // Unlike useCases, resolved eagerly with the signed-in user (possibly null) as the parameter.
    private val presence: PresenceUseCases = get { parametersOf(user) }

    /** The screen whose channel is joined, and the job observing it. */
    private var liveCanvasId: String? = null
    // Parent of the two observer coroutines for the joined screen, so cancelling it stops both.
    private var liveJob: Job? = null

    /** Local edits, broadcast one at a time in the order they were made. */
    private val outgoingChanges = Channel<ContentChangeEvent>(Channel.UNLIMITED)

    /** The pointer's latest place on the canvas; one is sent at a time and newer ones replace those not sent yet. */
    private val cursorMoves = Channel<CursorBroadcastRequest>(Channel.CONFLATED)

    init {
        project.screenHolder.screens.forEach { it.rootNode.value.updateChildParentRelationships() }
        // Saves of the same project made elsewhere (AI assistant, another editor) come in place.
        collect(useCases.observeEditingProject()) { edited ->
            if (edited != null && edited.id == project.id && edited !== project) {
                project.copyProjectContents(edited)
                refresh()
            }
        }
        // Keeps showBorders in step with stored settings; OnShowBordersChanged sets it locally
        // first and then stores it.
        collect(useCases.observeComposeBuilderSettings()) { settings ->
            setState { copy(showBorders = settings.showBorders) }
        }
        launch {
            // Each broadcast is collected to completion before the next event is taken, so edits
            // leave in the order they were made; the loop ends when onCleared closes the channel.
            for (event in outgoingChanges) {
                presence.broadcastContentChange(ContentChangeBroadcastRequest(project.id, event)).collect {}
            }
        }
        launch {
            // Because the channel is conflated, positions arriving while a broadcast is in flight
            // overwrite each other and only the latest is sent next.
            for (request in cursorMoves) presence.broadcastCursorPosition(request).collect {}
        }
        // liveCanvasId is still null here, so the open screen is joined without leaving any
        // channel.
        joinLiveCanvas()
    }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnAddNode -> addNode(event.trait, event.targetId, event.index)
            is Event.OnNodeFocused -> setState {
                // Example: with focus [a, b], focusing b with addToFocus gives [a], c with
                // addToFocus gives [a, b, c], and c without it gives [c].
                val ids = when {
                    !event.addToFocus -> listOf(event.nodeId)
                    event.nodeId in focusedNodeIds -> focusedNodeIds - event.nodeId
                    else -> focusedNodeIds + event.nodeId
                }
                copy(focusedNodeIds = ids)
            }
            Event.OnClearFocus -> setState { copy(focusedNodeIds = emptyList()) }
            is Event.OnMoveNode -> moveNode(event.sourceId, event.targetId, event.index)
            Event.OnDeleteKey -> deleteFocusedNodes()
            Event.OnUndo -> undo()
            Event.OnRedo -> redo()
            Event.OnCopyFocusedNodes -> {
                // Nodes without a parent are left out; the copies get new ids now, and paste
                // copies them again.
                val nodes = focusedNodes().filter { it.parentNode != null }
                if (nodes.isNotEmpty()) {
                    setState { copy(copiedNodes = nodes.map { it.copyWithNewIds() }) }
                    setEffect { Effect.ShowMessage("${nodes.size} nodo(s) copiado(s)") }
                }
            }
            Event.OnPaste -> paste()
            is Event.OnScaleChanged -> setState {
                // Keeps the scale within the zoom container's bounds whatever the caller sends.
                copy(scale = event.scale.coerceIn(ZoomableContainerStateHolder.MIN_SCALE, ZoomableContainerStateHolder.MAX_SCALE))
            }
            is Event.OnShowBordersChanged -> {
                setState { copy(showBorders = event.showBorders) }
                // Stored in the background; the result of the save is not looked at.
                launch { useCases.saveShowBorders(event.showBorders).collect {} }
            }
            is Event.OnScreenAdded -> change("Añadir pantalla") {
                // The new screen is selected, so focus is cleared because the focused ids belong
                // to the previous screen.
                val screen = event.screen.copy(name = uniqueScreenName(event.screen.name))
                project.screenHolder.screens.add(screen)
                project.screenHolder.selectScreen(screen)
                setState { copy(focusedNodeIds = emptyList()) }
                true
            }
            is Event.OnScreenUpdated -> change("Renombrar pantalla") {
                val screens = project.screenHolder.screens
                val index = screens.indexOfFirst { it.id == event.screen.id }
                val name = event.screen.name.trim()
                // Returning false (unknown id, blank name or unchanged name) leaves no undo entry
                // and skips the save.
                if (index < 0 || name.isEmpty() || name == screens[index].name) return@change false
                screens[index] = screens[index].copy(name = uniqueScreenName(name))
                true
            }
            is Event.OnScreenDuplicated -> change("Duplicar pantalla") {
                val screens = project.screenHolder.screens
                val index = screens.indexOfFirst { it.id == event.screen.id }
                if (index < 0) return@change false
                // The duplicate goes right after the original, named from the original's name plus
                // Copy and made unique.
                screens.add(index + 1, screens[index].duplicate(uniqueScreenName(screens[index].name + "Copy")))
                true
            }
            is Event.OnScreenMoved -> change("Mover pantalla") {
                val screens = project.screenHolder.screens
                // Example: screens [A, B, C], from 0 to 2: removing A gives [B, C], adding at 2
                // gives [B, C, A]; an index equal to the shortened size appends, so the end is
                // reachable.
                if (event.from !in screens.indices || event.to !in screens.indices || event.from == event.to) return@change false
                screens.add(event.to, screens.removeAt(event.from))
                true
            }
            is Event.OnScreenDeleted -> deleteScreen(event.screen)
            is Event.OnScreenSelected -> {
                // Selection bypasses change, so it is saved but never undoable; refresh moves the
                // live channel to the newly opened screen.
                project.screenHolder.screens.firstOrNull { it.id == event.screen.id }?.let {
                    project.screenHolder.selectScreen(it)
                    setState { copy(focusedNodeIds = emptyList()) }
                    refresh()
                    save()
                }
            }
        }
    }

    /** The screen open on the canvas. */
    fun currentScreen(): Screen = project.screenHolder.currentEditable()

    /** The focused nodes of the open screen, in focus order. */
    fun focusedNodes(): List<ComposeNode> {
        // Ids not found in the open screen, such as nodes deleted or from another screen, are
        // dropped silently.
        val root = currentScreen().rootNode.value
        return currentState.focusedNodeIds.mapNotNull { root.findNodeById(it) }
    }

    /** Broadcasts the pointer at ([x], [y]) of the canvas content to the collaborators on the open screen. */
    fun onCanvasPointerMoved(x: Float, y: Float) {
        // trySend never suspends here; after onCleared closes the channel the move is simply
        // dropped.
        cursorMoves.trySend(CursorBroadcastRequest(project.id, currentScreen().id, x, y))
    }

    /** Redraws after a collaborator's change was applied to [project] (not saved, undone or broadcast here). */
    internal fun onRemoteContentApplied() = setState { copy(projectVersion = projectVersion + 1) }

    /** Moves [source] into [target] at [index] (the callback of the node tree's moves). */
    fun onMoveNode(source: ComposeNode, target: ComposeNode, index: Int) =
        setEvent(Event.OnMoveNode(source.id, target.id, index))

    // ComposeNodeCallbacks: the inspectors' edits.

    override fun onTraitUpdated(node: ComposeNode, trait: ComposeTrait) = change("Editar ${node.displayName}") {
        // Always returns true, so even an unchanged trait adds an undo entry and a save.
        node.trait.value = trait
        broadcast { sender, canvas, now -> ContentChangeEvent.PropertyChanged(sender, canvas, now, node.id, RemoteContentApplier.encodeTrait(trait)) }
        true
    }

    override fun onModifierUpdatedAt(node: ComposeNode, index: Int, modifierWrapper: ModifierWrapper) =
        change("Editar modificador") {
            // An out-of-range index changes nothing: no undo entry, no save and no broadcast.
            if (index !in node.modifierList.indices) return@change false
            node.modifierList[index] = modifierWrapper
            broadcast { sender, canvas, now ->
                ContentChangeEvent.ModifierUpdated(sender, canvas, now, node.id, index, RemoteContentApplier.encodeModifier(modifierWrapper))
            }
            true
        }

    override fun onModifierRemovedAt(node: ComposeNode, index: Int) = change("Quitar modificador") {
        if (index !in node.modifierList.indices) return@change false
        node.modifierList.removeAt(index)
        // The broadcast carries only the position, so receivers remove by index.
        broadcast { sender, canvas, now -> ContentChangeEvent.ModifierDeleted(sender, canvas, now, node.id, index) }
        true
    }

    override fun onModifierAdded(node: ComposeNode, modifier: ModifierWrapper) = change("Añadir modificador") {
        // Appended last, so the broadcast needs no index.
        node.modifierList.add(modifier)
        broadcast { sender, canvas, now -> ContentChangeEvent.ModifierAdded(sender, canvas, now, node.id, RemoteContentApplier.encodeModifier(modifier)) }
        true
    }

    override fun onParamsUpdatedWithLazyListSource(
        node: ComposeNode,
        trait: ComposeTrait,
        lazyListSource: LazyListChildParams?,
    ): EventResult {
        // Whatever the block does, the caller gets a fresh EventResult.
        change("Editar ${node.displayName}") {
            node.trait.value = trait
            // A null source keeps the node's current one; the broadcast carries the encoded trait
            // only.
            if (lazyListSource != null) node.lazyListChildParams.value = lazyListSource
            broadcast { sender, canvas, now -> ContentChangeEvent.PropertyChanged(sender, canvas, now, node.id, RemoteContentApplier.encodeTrait(trait)) }
            true
        }
        return EventResult()
    }

    override fun onVisibilityParamsUpdated(node: ComposeNode, params: VisibilityParams) = change("Editar visibilidad") {
        // Visibility, lazy list source and action edits are saved and undoable but not broadcast.
        node.visibilityParams.value = params
        true
    }

    override fun onSetSourceForLazyListChild(node: ComposeNode, lazyListSource: LazyListChildParams) =
        change("Editar origen de elementos") {
            node.lazyListChildParams.value = lazyListSource
            true
        }

    override fun onActionsUpdated(node: ComposeNode, actions: List<Action>) = change("Editar acciones") {
        // Copied before clearing, so passing node.actions itself does not leave the list empty.
        val copy = actions.toList()
        node.actions.clear()
        node.actions.addAll(copy)
        true
    }

    // Node edits.

    private fun addNode(trait: ComposeTrait, targetId: String?, index: Int?) = change("Añadir ${trait.iconText()}") {
        val root = currentScreen().rootNode.value
        // Target order: the explicit id if found, else the last focused node, else the root.
        val target = targetId?.let { root.findNodeById(it) } ?: focusedNodes().lastOrNull() ?: root
        // A node that takes no children gets the new node right after it, in its parent.
        val (container, position) = if (target === root || target.trait.value.isContainer()) {
            target to (index ?: target.children.size)
        } else {
            // Example: target is a non-container at index 2 of its parent, so the node goes in at
            // 3 and the index argument is ignored.
            val parent = target.parentNode ?: root
            parent to parent.children.indexOf(target) + 1
        }
        val node = ComposeNode.of(trait)
        // A new tab row starts with two tabs.
        if (trait is TabRowTrait) repeat(2) { node.addTab() }
        container.insertChildAt(position, node)
        broadcastNodeAdded(node, container, position)
        setState { copy(focusedNodeIds = listOf(node.id)) }
        true
    }

    private fun moveNode(sourceId: String, targetId: String, index: Int) {
        val root = currentScreen().rootNode.value
        val source = root.findNodeById(sourceId)
        val target = root.findNodeById(targetId)
        when {
            // Unknown ids and moving the root are ignored without a message.
            source == null || target == null || source === root -> return
            source.contains(target) -> setEffect { Effect.ShowMessage("Un nodo no puede moverse dentro de sí mismo") }
            target !== root && !target.trait.value.isContainer() ->
                setEffect { Effect.ShowMessage("${target.displayName} no admite hijos") }
            else -> change("Mover ${source.displayName}") {
                val parent = source.parentNode
                val oldIndex = parent?.children?.indexOf(source) ?: -1
                // Only reached when target is source's parent, so it has at least one child and
                // the range is valid. Example: three children, source at 2, index 5 coerces to 2,
                // so nothing moves and no undo entry is made.
                if (parent === target && oldIndex == index.coerceIn(0, target.children.size - 1)) return@change false
                source.removeFromParent()
                // After removal the index counts the remaining children. Example: [a, b, c],
                // moving a to 2 gives [b, c] then [b, c, a].
                val targetIndex = index.coerceIn(0, target.children.size)
                target.insertChildAt(targetIndex, source)
                broadcast { sender, canvas, now -> ContentChangeEvent.NodeMoved(sender, canvas, now, source.id, target.id, targetIndex) }
                true
            }
        }
    }

    private fun deleteFocusedNodes() {
        val nodes = focusedNodes().filter { it.parentNode != null }
        if (nodes.isEmpty()) return
        change("Eliminar nodos") {
            nodes.forEach { node ->
                val result = operator.onRemoveNode(project, node.id)
                // Each failing node shows its first error; only nodes removed without errors are
                // broadcast.
                result.errorMessages.firstOrNull()?.let { message -> setEffect { Effect.ShowMessage(message) } }
                if (result.errorMessages.isEmpty()) broadcast { sender, canvas, now -> ContentChangeEvent.NodeDeleted(sender, canvas, now, node.id) }
            }
            // Returns true whatever the removals reported, so the change is recorded and saved.
            true
        }
        // Focus is cleared even when some removals failed.
        setState { copy(focusedNodeIds = emptyList()) }
    }

    private fun paste() {
        val copied = currentState.copiedNodes
        if (copied.isEmpty()) return
        change("Pegar nodos") {
            val root = currentScreen().rootNode.value
            val focused = focusedNodes().lastOrNull()
            // Same placement as addNode without an explicit target. Example: focused non-container
            // at index 1 of a column puts three pasted nodes at 2, 3 and 4.
            val (container, position) = when {
                focused == null -> root to root.children.size
                focused === root || focused.trait.value.isContainer() -> focused to focused.children.size
                else -> (focused.parentNode ?: root).let { it to it.children.indexOf(focused) + 1 }
            }
            // Fresh ids on every paste, so pasting the same nodes twice never repeats an id.
            val pasted = copied.map { it.copyWithNewIds() }
            pasted.forEachIndexed { i, node ->
                container.insertChildAt(position + i, node)
                broadcastNodeAdded(node, container, position + i)
            }
            setState { copy(focusedNodeIds = pasted.map { it.id }) }
            true
        }
    }

    private fun deleteScreen(screen: Screen) {
        val screens = project.screenHolder.screens
        // A project keeps at least one screen; the last one is refused with a message instead.
        if (screens.size <= 1) {
            setEffect { Effect.ShowMessage("Un proyecto necesita al menos una pantalla") }
            return
        }
        change("Eliminar pantalla") {
            val removed = screens.firstOrNull { it.id == screen.id } ?: return@change false
            screens.remove(removed)
            // When the removed screen was selected or default, the first remaining screen takes
            // over that role.
            if (removed.isSelected.value) project.screenHolder.selectScreen(screens.first())
            if (removed.isDefault.value) screens.first().isDefault.value = true
            setState { copy(focusedNodeIds = emptyList()) }
            true
        }
    }

    // Live collaboration.

    /** Joins the channel of the open screen when it isn't joined yet, leaving the previous one. */
    private fun joinLiveCanvas() {
        val canvasId = currentScreen().id
        // Called from every refresh, so this check makes it a no-op unless the open screen
        // changed.
        if (canvasId == liveCanvasId) return
        val leave = liveCanvasId != null
        liveCanvasId = canvasId
        // Cancelling the previous job also cancels its two observers, so events from the old
        // screen stop.
        liveJob?.cancel()
        liveJob = launch {
            // The leave runs inside the new job, before the cursors are cleared and the new
            // observers start.
            if (leave) presence.leavePresenceChannel().collect {}
            setState { copy(remoteCursors = emptyList()) }
            launch { presence.observeRemoteCursors(project.id, canvasId).collect(PresenceCollector(this@UiBuilderViewModel)) }
            launch { presence.observeContentChanges(project.id, canvasId).collect(ContentChangeCollector(this@UiBuilderViewModel)) }
        }
    }

    /** Sends the local edit [event] (built from the sender, the open screen's id and the time) to the collaborators. */
    private fun broadcast(event: (senderId: String, canvasEditableId: String, updatedAtMillis: Long) -> ContentChangeEvent) {
        // The sender is empty without a signed-in user; the event is stamped with the open screen
        // at the moment of the edit.
        outgoingChanges.trySend(event(user?.id.orEmpty(), currentScreen().id, System.currentTimeMillis()))
    }

    private fun broadcastNodeAdded(node: ComposeNode, container: ComposeNode, index: Int) = broadcast { sender, canvas, now ->
        ContentChangeEvent.NodeAdded(sender, canvas, now, RemoteContentApplier.encodeNode(node), container.id, index)
    }

    override fun onCleared() {
        // The view model's scope is cancelled by now.
        outgoingChanges.close()
        cursorMoves.close()
        // A detached scope on the Default dispatcher so the leave can still run after the channels
        // close.
        CoroutineScope(Dispatchers.Default).launch { presence.leavePresenceChannel().collect {} }
        super.onCleared()
    }

    // Checked against the names of all screens, including one being renamed.
    private fun uniqueScreenName(name: String): String =
        generateUniqueName(name, project.screenHolder.screens.map { it.name }.toSet())

    // Undo / redo and saving.

    private val screensSerializer = ListSerializer(Screen.serializer())

    // Holds every screen, so each undo entry restores the whole screen list, not only the edited
    // node.
    private fun snapshot(): String = jsonSerializer.encodeToString(screensSerializer, project.screenHolder.screens.toList())

    private fun restore(json: String) {
        val screens = jsonSerializer.decodeFromString(screensSerializer, json)
        // The list is emptied and refilled rather than replaced, so holders of
        // screenHolder.screens keep seeing the current screens.
        project.screenHolder.screens.clear()
        project.screenHolder.screens.addAll(screens)
        val root = currentScreen().rootNode.value
        // Focus keeps only ids that still exist in the restored open screen.
        setState { copy(focusedNodeIds = focusedNodeIds.filter { root.findNodeById(it) != null }) }
    }

    /**
     * Runs [block], which returns false when it changed nothing; a change is kept for undo, noted
     * in the [OperationHistory] as [description], and saved.
     */
    private fun change(description: String, block: () -> Boolean) {
        // The snapshot is taken before the block runs, so the undo entry is the state before the
        // edit.
        val before = snapshot()
        if (!block()) return
        undoStack.addLast(before)
        // The 101st entry drops the oldest, so at most MAX_UNDO steps can be undone.
        if (undoStack.size > MAX_UNDO) undoStack.removeFirst()
        redoStack.clear()
        OperationHistory.operationList.add(description)
        refresh()
        save()
    }

    private fun undo() {
        val previous = undoStack.removeLastOrNull() ?: return
        // The current state goes onto the redo stack before restoring, so redo can return here;
        // redo mirrors this with the stacks swapped.
        redoStack.addLast(snapshot())
        restore(previous)
        OperationHistory.operationList.add("Deshacer")
        refresh()
        save()
    }

    private fun redo() {
        val next = redoStack.removeLastOrNull() ?: return
        undoStack.addLast(snapshot())
        restore(next)
        OperationHistory.operationList.add("Rehacer")
        refresh()
        save()
    }

    private fun refresh() {
        setState {
            // canUndo and canRedo are recomputed from the stacks on every refresh.
            copy(projectVersion = projectVersion + 1, canUndo = undoStack.isNotEmpty(), canRedo = redoStack.isNotEmpty())
        }
        // The open screen may have changed (selected, added, deleted, undone).
        joinLiveCanvas()
    }

    private fun save() {
        // The callback gets the project synchronously, before the asynchronous save starts.
        onUpdateProject(project)
        launch {
            useCases.updateProject(UpdateProjectRequest(project, source = "UiBuilder")).collect { result ->
                if (result is Resource.Error) {
                    // Errors are shown as a snackbar and still passed on to the result handler.
                    setEffect { Effect.ShowMessage("No se pudo guardar el proyecto: ${result.exception.message}") }
                }
                saveProjectResultHandler(result)
            }
        }
    }

    private companion object {
        /**
         * Limit on the snapshots kept for undo.
         */
        const val MAX_UNDO = 100
    }
}
