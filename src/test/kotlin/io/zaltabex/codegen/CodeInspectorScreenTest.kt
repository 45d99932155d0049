/*
 * Renders CodeInspector for a single Text node and checks that the code it shows follows changes
 * to that node. TestEnv.start runs before each test, and the inspector gets a ViewModelStoreOwner
 * through LocalViewModelStoreOwner. Once the first code appears, a padding modifier is added on
 * the UI thread with runOnIdle. The test then waits until the shown code includes it, so the
 * inspector must pick up changes to the node's modifier list on its own.
 */
package io.zaltabex.codegen

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.codeviewer.view.CODE_TEXT_TAG
import io.zaltabex.presentation.inspector.codeviewer.view.COPY_CODE_BUTTON_TAG
import io.zaltabex.presentation.inspector.codeviewer.view.CodeInspector
import kotlin.test.BeforeTest
import kotlin.test.Test

@OptIn(ExperimentalTestApi::class)
class CodeInspectorScreenTest {

    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun theCodeTabShowsTheNodesCodeAndFollowsItsEdits() = runComposeUiTest {
        val project = Project(name = "Tienda", packageName = "com.example.tienda")
        val text = ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue("Hola")))
        project.screenHolder.screens.first().rootNode.value.addChild(text)
        // A ViewModelStore that belongs to this test only.
        val owner = object : ViewModelStoreOwner {
            override val viewModelStore = ViewModelStore()
        }
        setContent {
            CompositionLocalProvider(LocalViewModelStoreOwner provides owner) {
                CodeInspector(project, text)
            }
        }

        // The code appears asynchronously, so the test waits up to 10 seconds for the exact
        // one-line Text call.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Text(text = \"Hola\")")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithTag(COPY_CODE_BUTTON_TAG).assertIsDisplayed()

        // Editing the node in the builder redoes the code.
        runOnIdle { text.modifierList.add(ModifierWrapper.Padding(8.dp)) }
        // The padding shows up as a modifier argument on the same line as the text argument.
        waitUntil(timeoutMillis = 10_000) {
            onAllNodes(hasText("Text(text = \"Hola\", modifier = Modifier.padding(8.0.dp))")).fetchSemanticsNodes().isNotEmpty()
        }
        // The code text is still displayed after the update.
        onNodeWithTag(CODE_TEXT_TAG).assertIsDisplayed()
    }
}
