/*
 * Compose UI test of the visibility section, wired to NodeEditCallbacks. It expands the collapsed
 * section, opens the dropdown showing AlwaysVisible, and picks Conditional. It then checks that
 * the choice reached both the recorded updates and the node's own visibilityParams.
 */
package io.zaltabex.inspector

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.enumwrapper.NodeVisibility
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.inspector.visibility.view.VisibilityInspector
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

@OptIn(ExperimentalTestApi::class)
class VisibilityInspectorTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun setsConditionalVisibility() = runComposeUiTest {
        val text = ComposeNode.of(TextTrait())
        val callbacks = NodeEditCallbacks()
        setContent { VisibilityInspector(Project(), text, callbacks) }

        // An always-visible node starts collapsed.
        onNodeWithText("Conditional").assertDoesNotExist()
        // The section header is clicked to expand it, then the current value is clicked to open
        // the menu.
        onNodeWithText("VISIBILITY").performClick()
        onNodeWithText(NodeVisibility.AlwaysVisible.toString()).performClick()
        // Requiring a click action selects the menu entry itself.
        onNode(hasText(NodeVisibility.Conditional.toString()) and hasClickAction()).performClick()
        waitForIdle()

        // The recorded params and the node state must agree on Conditional.
        assertEquals(NodeVisibility.Conditional, callbacks.visibilityUpdates.last().nodeVisibilityValue())
        assertEquals(NodeVisibility.Conditional, text.visibilityParams.value.nodeVisibilityValue())
        // The condition editor appears for conditional visibility.
        onNodeWithText("Visible if").assertExists()
        assertFalse(text.visibilityParams.value.alwaysVisible())
    }
}
