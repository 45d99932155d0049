/*
 * Shows the editable fields of a shadow modifier on a compose node: an elevation text field and a
 * shape editor, inside a shared modifier inspector container. Neither field keeps state of its
 * own. Each edit copies the current shadow wrapper with one field changed and passes it to
 * onModifierUpdatedAt, and the caller then supplies the updated wrapper on the next composition.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.wrapper.ShapeWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.SizeValidator
import io.zaltabex.presentation.inspector.propertyeditor.view.ShapePropertyEditor
import io.zaltabex.ui.modifier.hoverOverlay
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * Every update sends the same node and modifierIndex, so both editors write to the same modifier
 * slot.
 */
@Composable
fun ShadowModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.Shadow,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The container receives the visibility toggle callback and everything else needed to identify
    // the modifier, and the column below is its content.
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex = modifierIndex,
        composeNodeCallbacks = composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier
    ){
        // The 36dp start padding indents the property fields within the container.
        Column(
            modifier = Modifier.padding(start = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // A new SizeValidator is made on each recomposition of this content, and its validate
            // reference is the check the text field uses.
            val validator = SizeValidator()
            // The parse uses toFloat(), which throws on text that is not a number, so only numeric
            // or empty text may reach this callback; empty is stored as 0.dp. Each accepted edit replaces the modifier at
            // modifierIndex with a copy whose elevation alone changes.
            BasicEditableTextProperty(
                value = wrapper.elevation.initialValue(),
                onValueChange = { text ->
                    val elevation = if (text.isEmpty()) 0.dp else text.toFloat().dp
                    composeNodeCallbacks.onModifierUpdatedAt(
                        node = node,
                        index = modifierIndex,
                        modifierWrapper = wrapper.copy(
                            elevation = elevation
                        )
                    )
                },
                label = "Elevation",
                modifier = Modifier
                    .padding(end = 8.dp)
                    .hoverOverlay(),
                validator = validator::validate,
            )
            // A shape edit copies this wrapper with the new shapeWrapper, so the elevation stays
            // as this wrapper holds it.
            ShapePropertyEditor(
                initialShape = wrapper.shapeWrapper,
                onShapeUpdated = { shapeWrapper: ShapeWrapper ->
                    composeNodeCallbacks.onModifierUpdatedAt(
                        node = node,
                        index = modifierIndex,
                        modifierWrapper = wrapper.copy(
                            shapeWrapper = shapeWrapper
                        )
                    )
                }
            )
        }
    }
}

// Unspecified elevation shows as an empty field; otherwise the whole-number dp value.
private fun Dp.initialValue(): String {
    // An elevation of 4.7.dp shows as "4". Dp.Unspecified is NaN, and NaN.toInt() gives 0, so this
    // check stops it from showing as "0".
    return if (this == Dp.Unspecified) "" else value.toInt().toString()
}
