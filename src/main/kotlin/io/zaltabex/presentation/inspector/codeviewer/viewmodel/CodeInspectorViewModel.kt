/*
 * Turns the selected compose node into formatted source text for the inspector. Each OnNodeChanged
 * event runs updateNode inside launch. For a null node, that step resets the UI state to Loading.
 * Otherwise it generates the node's code against the held project, formats it and publishes it as
 * Success in an AnnotatedString with no styling spans.
 */
package io.zaltabex.presentation.inspector.codeviewer.viewmodel

import androidx.compose.ui.text.AnnotatedString
import io.zaltabex.domain.codegen.formatter.FormatterWrapper
import io.zaltabex.domain.codegen.kotlinpoet.GenerationContext
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.mvi.MviViewModel

class CodeInspectorViewModel(
    private val project: Project
) : MviViewModel<CodeInspectorContract.Event, CodeInspectorContract.State, CodeInspectorContract.Effect>() {

    override fun createInitialState(): CodeInspectorContract.State {
        return CodeInspectorContract.State()
    }

    override fun handleEvent(event: CodeInspectorContract.Event) {
        when(event) {
            is CodeInspectorContract.Event.OnNodeChanged -> updateNode(event.node)
        }
    }

    private fun updateNode(node: ComposeNode?) {
        launch {
            if (node == null) setState { it.copy(uiState = CodeInspectorUiState.Loading) }
            else {
                // A fresh GenerationContext is built on each call, so no generation state carries
                // over between nodes.
                val code = node.generateCode(project, GenerationContext(), true)
                    .let { FormatterWrapper.formatCodeBlock(it, false, true) }
                setState { it.copy(uiState = CodeInspectorUiState.Success(AnnotatedString(code))) }
            }
        }
    }
}
