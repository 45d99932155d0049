package io.zaltabex.presentation.uibuilder.viewmodel

import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.presence.model.RemoteCursor
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/** Events, state and effects of the UI builder (canvas, palette, node tree and screen list). */
class UiBuilderContract {

    sealed interface Event : UIEvent {
        /** Adds a node of [trait] to the container [targetId] (the focused container, else the screen's root, when null), at [index] or last. */
        data class OnAddNode(val trait: ComposeTrait, val targetId: String? = null, val index: Int? = null) : Event

        /** Focuses [nodeId] alone, or adds/removes it from the focus with [addToFocus]. */
        data class OnNodeFocused(val nodeId: String, val addToFocus: Boolean = false) : Event

        /** Clears the focus (Escape). */
        data object OnClearFocus : Event

        /** Moves [sourceId] into [targetId] at [index] (counted after taking the source out). */
        data class OnMoveNode(val sourceId: String, val targetId: String, val index: Int) : Event

        /** Delete / Backspace: removes the focused nodes (never the screen's root). */
        data object OnDeleteKey : Event

        data object OnUndo : Event

        data object OnRedo : Event

        data object OnCopyFocusedNodes : Event

        /** Pastes the copied nodes into the focused container (or next to the focused node), else the root. */
        data object OnPaste : Event

        data class OnScaleChanged(val scale: Float) : Event

        data class OnShowBordersChanged(val showBorders: Boolean) : Event

        data class OnScreenAdded(val screen: Screen) : Event

        /** [screen] is a copy of a screen of the project (same id) with its new name. */
        data class OnScreenUpdated(val screen: Screen) : Event

        data class OnScreenDuplicated(val screen: Screen) : Event

        data class OnScreenMoved(val from: Int, val to: Int) : Event

        data class OnScreenDeleted(val screen: Screen) : Event

        data class OnScreenSelected(val screen: Screen) : Event
    }

    /**
     * [projectVersion] grows on every change of the project, so the screen redraws what is not a
     * snapshot state (the screen list). [focusedNodeIds] are the nodes selected on the canvas and
     * in the tree, in the order they were focused.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val projectVersion: Long = 0,
        val focusedNodeIds: List<String> = emptyList(),
        val copiedNodes: List<ComposeNode> = emptyList(),
        val canUndo: Boolean = false,
        val canRedo: Boolean = false,
        val scale: Float = 1f,
        val showBorders: Boolean = false,
        val remoteCursors: List<RemoteCursor> = emptyList(),
    ) : BaseState

    sealed interface Effect : UIEffect {
        /** A snackbar with [text] and an optional [action] label. */
        data class ShowMessage(val text: String, val action: String? = null) : Effect
    }
}
