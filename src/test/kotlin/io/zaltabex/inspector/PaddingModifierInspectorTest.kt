package io.zaltabex.inspector

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.inspector.modifier.view.PaddingModifierInspector
import kotlin.test.Test
import kotlin.test.assertEquals

/** Typing into the padding modifier's field gives the callback a parsed Padding. */
@OptIn(ExperimentalTestApi::class)
class PaddingModifierInspectorTest {
    @Test
    fun typedPaddingIsParsedAndInvalidTextIsHeldBack() = runComposeUiTest {
        val node = ComposeNode.of(TextTrait())
        node.modifierList.add(ModifierWrapper.Padding(8.dp))
        val callbacks = RecordingCallbacks()
        setContent {
            PaddingModifierInspector(
                node = node,
                wrapper = node.modifierList[0] as ModifierWrapper.Padding,
                modifierIndex = 0,
                composeNodeCallbacks = callbacks,
                onVisibilityToggleClicked = {},
            )
        }

        // The body shows once the modifier is expanded; in All mode it has one field.
        onNodeWithContentDescription("Expand").performClick()
        onNode(hasSetTextAction() and hasText("8")).assertExists()
        val field = onNode(hasSetTextAction())
        field.performTextClearance()
        // An emptied field means 0dp.
        assertEquals(ModifierWrapper.Padding(0.dp), node.modifierList[0])
        field.performTextInput("12")
        waitForIdle()
        assertEquals(ModifierWrapper.Padding(12.dp), node.modifierList[0])
        assertEquals("update 0 ${ModifierWrapper.Padding(12.dp)}", callbacks.calls.last())

        // A negative, fractional or non-numeric padding never reaches the callback.
        val count = callbacks.calls.size
        field.performTextClearance()
        field.performTextInput("-4")
        field.performTextClearance()
        field.performTextInput("abc")
        field.performTextClearance()
        field.performTextInput("2.5")
        waitForIdle()
        assertEquals(count + 3, callbacks.calls.size) // only the three clearances (0dp) got through
        assertEquals(ModifierWrapper.Padding(0.dp), node.modifierList[0])
    }
}
