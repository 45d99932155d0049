/*
 * Shows generated Compose code for the selected node. A view model kept per project id holds the
 * state. A snapshot flow generates the code text here only to detect changes, and when the text
 * differs it sends the node to the view model as an event. The composable then shows either an
 * empty loading box or the parsed code with a copy button.
 */
package io.zaltabex.presentation.inspector.codeviewer.view

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.collectAsState
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.Res
import io.zaltabex.copy_code
import io.zaltabex.domain.codegen.kotlinpoet.GenerationContext
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorContract
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorUiState
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorViewModel
import io.zaltabex.presentation.view.common.Tooltip
import kotlinx.coroutines.flow.distinctUntilChanged
import org.jetbrains.compose.resources.stringResource

/**
 * The inspector's code tab: the formatted Compose code of [node] (none selected shows nothing),
 * redone whenever the node or anything inside it changes, with a button that copies it.
 */
@Composable
fun CodeInspector(
    project: Project,
    node: ComposeNode?,
    modifier: Modifier = Modifier,
) {
    // The key ties one view model to each project id. The factory runs only when none exists for
    // that key, so the view model keeps the project object it was first given.
    val viewModel: CodeInspectorViewModel = viewModel(key = "code-inspector-${project.id}") { CodeInspectorViewModel(project) }
    val state by viewModel.state.collectAsState()

    // Generating the code reads the node's state (trait, modifiers, children), so the flow sends
    // the node again after each edit that changes its code.
    LaunchedEffect(node, project) {
        // Each run uses a fresh GenerationContext. The first value always passes
        // distinctUntilChanged, so a newly selected node, or null, is sent at once, while edits
        // that leave the text equal send nothing.
        snapshotFlow { node?.generateCode(project, GenerationContext(), true)?.toString() }
            .distinctUntilChanged()
            .collect { viewModel.setEvent(CodeInspectorContract.Event.OnNodeChanged(node)) }
    }

    // Loading draws only an empty box filling the space, so the tab stays blank until the first
    // result arrives.
    when (val uiState = state.uiState) {
        CodeInspectorUiState.Loading -> Box(modifier.fillMaxSize())
        is CodeInspectorUiState.Success -> CodeInspectorContent(code = uiState.parsedCode.text, modifier = modifier)
    }
}

@Composable
private fun CodeInspectorContent(code: String, modifier: Modifier = Modifier) {
    val clipboardManager = LocalClipboardManager.current
    Column(modifier = modifier.fillMaxSize().padding(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "Compose",
                style = MaterialTheme.typography.titleSmall,
                modifier = Modifier.weight(1f),
            )
            Tooltip(stringResource(Res.string.copy_code)) {
                // Copies the whole code text of this composition, not any selection.
                IconButton(
                    onClick = { clipboardManager.setText(androidx.compose.ui.text.AnnotatedString(code)) },
                    modifier = Modifier.testTag(COPY_CODE_BUTTON_TAG),
                ) {
                    CodeInspectorParts.copyIcon()
                }
            }
        }
        // The weight gives the code all the height below the header. Scrolling both ways keeps
        // long lines unwrapped, and the selection container lets part of the code be copied by
        // hand.
        SelectionContainer(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .horizontalScroll(rememberScrollState()),
        ) {
            Text(
                text = code,
                fontFamily = FontFamily.Monospace,
                style = MaterialTheme.typography.bodySmall,
                modifier = Modifier.testTag(CODE_TEXT_TAG),
            )
        }
    }
}

/**
 * Test tags on the copy button and the code text; tests that find these nodes rely on these exact
 * strings.
 */
const val COPY_CODE_BUTTON_TAG = "CodeInspectorCopyCode"
const val CODE_TEXT_TAG = "CodeInspectorCode"
