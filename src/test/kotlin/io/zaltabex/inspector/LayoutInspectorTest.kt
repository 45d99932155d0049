package io.zaltabex.inspector

import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.runComposeUiTest
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.RowTrait
import io.zaltabex.domain.model.parameter.TextTrait
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.presentation.inspector.parameter.view.LayoutInspector
import io.zaltabex.presentation.inspector.parameter.view.LayoutSizeOption
import io.zaltabex.presentation.inspector.parameter.view.applyHeightOption
import io.zaltabex.presentation.inspector.parameter.view.applyWidthOption
import kotlinx.coroutines.test.runTest
import kotlin.test.Test
import kotlin.test.assertEquals

/** The layout section's width, height and weight rules, through the callbacks the UI builder receives. */
@OptIn(ExperimentalTestApi::class)
class LayoutInspectorTest {
    @Test
    fun widthAndHeightOptionsReplaceTheirAxisAndKeepTheOtherFilled() = runTest {
        val node = ComposeNode.of(TextTrait())
        val padding = ModifierWrapper.Padding(8.dp)
        node.modifierList.addAll(listOf(ModifierWrapper.FillMaxSize(0.5f), padding))
        val callbacks = RecordingCallbacks()

        // Fixed width takes FillMaxSize out; the height it filled stays filled.
        applyWidthOption(node, callbacks, LayoutSizeOption.Fixed, 120.dp)
        assertEquals(listOf(padding, ModifierWrapper.FillMaxHeight(), ModifierWrapper.Width(120.dp)), node.modifierList.toList())

        // Fill height replaces the FillMaxHeight with the given fraction.
        applyHeightOption(node, callbacks, LayoutSizeOption.Fill, 100.dp, fraction = 0.8f)
        assertEquals(listOf(padding, ModifierWrapper.Width(120.dp), ModifierWrapper.FillMaxHeight(0.8f)), node.modifierList.toList())

        // Wrap only removes: every width modifier goes, nothing is added.
        node.modifierList.add(0, ModifierWrapper.FillMaxWidth(0.3f))
        applyWidthOption(node, callbacks, LayoutSizeOption.Wrap, 100.dp)
        assertEquals(listOf(padding, ModifierWrapper.FillMaxHeight(0.8f)), node.modifierList.toList())
        // Removals go from the highest index down, so each index still points at the intended modifier.
        assertEquals(listOf("remove 2 ${ModifierWrapper.Width(120.dp)}", "remove 0 ${ModifierWrapper.FillMaxWidth(0.3f)}"), callbacks.calls.takeLast(2))
    }

    @Test
    fun weightInARowIsAddedEditedOnlyWhenPositiveAndRemoved() = runComposeUiTest {
        val row = ComposeNode.of(RowTrait())
        val node = ComposeNode.of(TextTrait())
        row.addChild(node)
        val callbacks = RecordingCallbacks()
        // The inspector panel stacks the sections in a Column.
        setContent { Column { LayoutInspector(Project(), node, callbacks) } }

        onNode(isToggleable()).performClick()
        waitForIdle()
        assertEquals(listOf(ModifierWrapper.Weight(1f)), node.modifierList.toList())

        // The weight field is the last text field and shows "1.0".
        onNode(hasSetTextAction() and hasText("1.0")).assertExists()
        val weightField = onAllNodes(hasSetTextAction()).onLast()
        weightField.performTextClearance()
        weightField.performTextInput("2.5")
        waitForIdle()
        assertEquals(listOf(ModifierWrapper.Weight(2.5f)), node.modifierList.toList())

        // Compose rejects a zero weight, so the field does not pass it on.
        weightField.performTextClearance()
        weightField.performTextInput("0")
        waitForIdle()
        assertEquals(listOf(ModifierWrapper.Weight(2.5f)), node.modifierList.toList())

        onNode(isToggleable()).assertIsOn()
        onNode(isToggleable()).performClick()
        waitForIdle()
        onNode(isToggleable()).assertIsOff()
        assertEquals(emptyList(), node.modifierList.toList(), callbacks.calls.toString())
    }
}
