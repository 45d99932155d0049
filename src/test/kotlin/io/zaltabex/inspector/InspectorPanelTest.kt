/*
 * Compose UI tests of the whole inspector panel, wired to NodeEditCallbacks so that every edit
 * lands on the real node. The first test edits a Text node's string, adds Padding from the
 * add-modifier menu, types a padding value, and checks that a text offers no actions. The second
 * starts with no node selected, then swaps in a button through a state holder.
 */
package io.zaltabex.inspector

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import io.zaltabex.TestEnv
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.ButtonTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.action.view.ADD_ACTION_DESCRIPTION
import io.zaltabex.presentation.inspector.view.ADD_MODIFIER_DESCRIPTION
import io.zaltabex.presentation.inspector.view.InspectorPanel
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs

@OptIn(ExperimentalTestApi::class)
class InspectorPanelTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    @Test
    fun editsTheTextAndAddsAPaddingModifier() = runComposeUiTest {
        val project = Project()
        val text = ComposeNode.of(TextTrait(text = StringProperty.StringIntrinsicValue("Hola")))
        project.screenHolder.currentEditable().rootNode.value.addChild(text)
        setContent { InspectorPanel(project, text, NodeEditCallbacks()) }

        // The text field is found by its current content, and replacement sends the whole new
        // string in one step.
        onNode(hasSetTextAction() and hasText("Hola")).performTextReplacement("Adiós")
        waitForIdle()
        // The change is read through trait.value because onTraitUpdated swaps in a whole new trait
        // instead of mutating the old one.
        assertEquals(StringProperty.StringIntrinsicValue("Adiós"), (text.trait.value as TextTrait).text)

        onNodeWithContentDescription(ADD_MODIFIER_DESCRIPTION).performClick()
        // Requiring a click action picks the menu entry rather than any other node that shows
        // "Padding".
        onNode(hasText("Padding") and hasClickAction()).performClick()
        waitForIdle()
        assertIs<ModifierWrapper.Padding>(text.modifierList.single())
        // Typing a value keeps the entry open, one keystroke after another.
        onNodeWithContentDescription("Expand").performClick()
        // The new padding shows 8. Replacing it with "2" and then appending "4" gives "24". The
        // second lookup finds the field by its new text "2".
        onNode(hasSetTextAction() and hasText("8")).performTextReplacement("2")
        onNode(hasSetTextAction() and hasText("2")).performTextInput("4")
        waitForIdle()
        // 24 as typed becomes Padding(24.dp).
        assertEquals(ModifierWrapper.Padding(24.dp), text.modifierList.single())
        // A text has no actions; a button has.
        onNodeWithContentDescription(ADD_ACTION_DESCRIPTION).assertDoesNotExist()
    }

    @Test
    fun buttonShowsActionsAndNoNodeShowsAHint() = runComposeUiTest {
        val project = Project()
        val button = ComposeNode.of(ButtonTrait())
        // A state holder is used so that setting node.value later recomposes the panel with the
        // new node.
        val node = mutableStateOf<ComposeNode?>(null)
        setContent { InspectorPanel(project, node.value, NodeEditCallbacks()) }

        // With a null node, the panel shows only this hint.
        onNodeWithText("Selecciona un nodo para editarlo.").assertExists()
        node.value = button
        waitForIdle()
        // The add-action control that the text node lacked is present for a button.
        onNodeWithContentDescription(ADD_ACTION_DESCRIPTION).assertExists()
    }
}
