package io.zaltabex.inspector

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.runComposeUiTest
import io.zaltabex.domain.model.parameter.LazyRowTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.property.StringProperty
import io.zaltabex.presentation.inspector.parameter.view.ParamsInspector
import kotlin.test.Test
import kotlin.test.assertEquals

/** The params section of a Text node edits the trait through onTraitUpdated. */
@OptIn(ExperimentalTestApi::class)
class ParamsInspectorTest {
    @Test
    fun textNodeTextAndFontSizeAreEdited() = runComposeUiTest {
        val node = ComposeNode.of(TextTrait(text = StringProperty.StringIntrinsicValue("Hello")))
        val callbacks = RecordingCallbacks()
        setContent { Column { ParamsInspector(Project(), node, callbacks) } }

        val textField = onNode(hasSetTextAction() and hasText("Hello"))
        textField.performTextClearance()
        onAllNodes(hasSetTextAction()).onFirst().performTextInput("Hola")
        waitForIdle()
        assertEquals(StringProperty.StringIntrinsicValue("Hola"), (node.trait.value as TextTrait).text)

        // The font size field is the second text field; a negative size is held back.
        val fontSize = onAllNodes(hasSetTextAction())[1]
        fontSize.performTextInput("-2")
        waitForIdle()
        assertEquals(null, (node.trait.value as TextTrait).fontSize)
        onAllNodesWithText("No puede ser negativo").onFirst().assertExists()
        fontSize.performTextClearance()
        fontSize.performTextInput("18")
        waitForIdle()
        assertEquals(18f, (node.trait.value as TextTrait).fontSize)
    }

    @Test
    fun aLazyRowsItemCountIsSentAsANewTraitSoTheOldOneStaysForUndo() = runComposeUiTest {
        val trait = LazyRowTrait()
        val node = ComposeNode.of(trait)
        setContent { Column { ParamsInspector(Project(), node, RecordingCallbacks()) } }

        onNode(hasSetTextAction() and hasText("5")).performTextReplacement("3")
        waitForIdle()
        assertEquals(3, (node.trait.value as LazyRowTrait).defaultChildNumOfItems)
        assertEquals(5, trait.defaultChildNumOfItems)
    }
}
