/*
 * Drives CodeInspectorViewModel with OnNodeChanged events and reads the rendered code from its
 * state flow. A focused Button with a fillMaxWidth modifier must render as a formatted Button call
 * that wraps its Text. A later modifier edit must appear after the next change, and a null node
 * must bring back Loading. Each check suspends on state with first under a ten-second timeout,
 * because the code is produced after setEvent returns.
 */
package io.zaltabex.codegen

import androidx.compose.ui.unit.dp
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorContract.Event
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorUiState
import io.zaltabex.presentation.inspector.codeviewer.viewmodel.CodeInspectorViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

class CodeInspectorViewModelTest {

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun aFocusedNodeShowsItsFormattedCodeAndNoNodeShowsLoading() {
        val project = Project(name = "Tienda", packageName = "com.example.tienda")
        val root = project.screenHolder.screens.first().rootNode.value
        val button = ComposeNode.of(ButtonTrait(StringProperty.StringIntrinsicValue("Enviar")))
            .apply { modifierList.add(ModifierWrapper.FillMaxWidth()) }
        root.addChild(button)
        val vm = CodeInspectorViewModel(project)

        vm.setEvent(Event.OnNodeChanged(button))
        val success = runBlocking { withTimeout(10_000) { vm.state.first { it.uiState is CodeInspectorUiState.Success } } }
        assertEquals(
            "Button(onClick = {}, modifier = Modifier.fillMaxWidth()) {\n    Text(text = \"Enviar\")\n}",
            assertIs<CodeInspectorUiState.Success>(success.uiState).parsedCode.text,
        )

        // An edit to the node shows in the code of the next change.
        button.modifierList.add(ModifierWrapper.Height(48.dp))
        // The same node object is sent again, so the new modifier can only show up if the code is
        // regenerated on each event.
        vm.setEvent(Event.OnNodeChanged(button))
        // This matches a substring, not the whole text, because 48.dp prints as 48.0.dp in
        // generated code. Earlier Success states without it are passed over by first.
        val edited = runBlocking { withTimeout(10_000) { vm.state.first { (it.uiState as? CodeInspectorUiState.Success)?.parsedCode?.text?.contains(".height(48.0.dp)") == true } } }
        assertIs<CodeInspectorUiState.Success>(edited.uiState)

        // A null node means nothing is focused, and the inspector is expected to go back to
        // Loading.
        vm.setEvent(Event.OnNodeChanged(null))
        runBlocking { withTimeout(10_000) { vm.state.first { it.uiState == CodeInspectorUiState.Loading } } }
    }
}
