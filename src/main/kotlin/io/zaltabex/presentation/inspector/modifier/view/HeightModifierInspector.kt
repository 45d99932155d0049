/*
 * Shows the inspector for a height modifier: the shared container draws the common controls, and
 * an indented text field edits the value. Each edit builds a new Height wrapper and passes it to
 * onModifierUpdatedAt with the same index, so it replaces that modifier rather than adding one.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.SizeValidator
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

@Composable
fun HeightModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.Height,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    ModifierInspectorContainer(
        node,
        wrapper,
        modifierIndex,
        composeNodeCallbacks,
        onVisibilityToggleClicked,
        modifier,
    ) {
        Column(modifier = Modifier.padding(start = 36.dp)) {
            // The field starts from the current height cut down to whole dp, so 12.7.dp shows as
            // "12". The change lambda is remembered on callbacks, node and index, so it is rebuilt
            // only when one of those changes.
            BasicEditableTextProperty(
                value = wrapper.height.initialValue(),
                onValueChange = remember(composeNodeCallbacks, node, modifierIndex) {
                    { value ->
                        val height = when {
                            // A cleared field means 0.dp, since toFloat would throw on an empty
                            // string; "24" becomes 24.dp.
                            value.isEmpty() -> 0.dp
                            else -> value.toFloat().dp
                        }
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            ModifierWrapper.Height(height)
                        )
                    }
                },
                label = "Height",
                validator = SizeValidator()::validate,
            )
        }
    }
}

// An unspecified height is shown as an empty field
private fun Dp.initialValue() = if (this == Dp.Unspecified) "" else "${this.value.toInt()}"
