/*
 * Defines the code inspector's MVI contract: one event carries the selected node, and the state
 * wraps a UI state that starts as Loading.
 */
package io.zaltabex.presentation.inspector.codeviewer.viewmodel

import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface CodeInspectorContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val uiState: CodeInspectorUiState = CodeInspectorUiState.Loading
    ) : BaseState

    sealed interface Event : UIEvent {
        /**
         * The node may be null; the view model maps null back to the Loading state.
         */
        data class OnNodeChanged(val node: ComposeNode?): Event
    }

    interface Effect : UIEffect {

    }
}
