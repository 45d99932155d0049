/*
 * Draws a screen holding a text node and a button node with UiBuilderCanvas. It checks that both
 * appear, that pressing the button reports only that node's id through the context callback, and
 * that the canvas records drop targets in the given map.
 */
package io.zaltabex.uibuilder

import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.uibuilder.view.CanvasContext
import io.zaltabex.presentation.uibuilder.view.UiBuilderCanvas
import kotlin.test.Test
import kotlin.test.assertEquals

@OptIn(ExperimentalTestApi::class)
class UiBuilderCanvasTest {
    @Test
    fun theCanvasDrawsTheScreenAndAPressFocusesANode() = runComposeUiTest {
        val project = Project()
        // The root node of the project's current editable screen. Both children are added to it
        // before the content is set.
        val root = project.screenHolder.currentEditable().rootNode.value
        val text = ComposeNode.of(TextTrait(StringProperty.StringIntrinsicValue("Hola mundo")))
        val button = ComposeNode.of(ButtonTrait(StringProperty.StringIntrinsicValue("Enviar")))
        root.addChild(text)
        root.addChild(button)
        val clicked = mutableListOf<String>()
        val dropTargets = mutableMapOf<String, Rect>()

        setContent {
            UiBuilderCanvas(
                screen = project.screenHolder.currentEditable(),
                context = CanvasContext(project, emptyList(), false, { clicked += it.id }, dropTargets),
            )
        }

        onNodeWithText("Hola mundo").assertExists()
        onNodeWithText("Enviar").performClick()
        // Exactly one id, the button's, is recorded. Pressing the button reports neither the root
        // nor the text node.
        assertEquals(listOf(button.id), clicked)
        // The root is a container, so a component dropped on the screen can land in it.
        assertEquals(setOf(root.id), dropTargets.keys)
    }
}
