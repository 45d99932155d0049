/*
 * Shows editable width and height fields for a size modifier inside the shared modifier inspector
 * container. Neither field keeps its own state: each shows the current value from wrapper and, on
 * edit, builds a new ModifierWrapper.Size that copies the other dimension. It then hands that to
 * onModifierUpdatedAt for the same node and modifierIndex. Dp.Unspecified and empty text stand for
 * each other in both directions.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.editor.validator.SizeValidator
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

/**
 * The displayed values change only when the caller recomposes with an updated wrapper, since edits
 * go out through composeNodeCallbacks rather than into local state.
 */
@Composable
internal fun SizeModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.Size,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The container receives the visibility toggle and the other shared parameters, while the
    // trailing lambda supplies only the size fields.
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex = modifierIndex,
        composeNodeCallbacks = composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier,
    ) {
        Column(
            modifier = Modifier
                .padding(start = 36.dp)
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Width is shown as a whole number, so 12.7.dp shows as "12", and Dp.Unspecified
                // shows as blank. Typing "24" sends Size(width = 24.dp, height = wrapper.height),
                // and clearing the text sends Dp.Unspecified.
                BasicEditableTextProperty(
                    value = if (wrapper.width == Dp.Unspecified) "" else wrapper.width.value.toInt()
                        .toString(),
                    onValueChange = { value ->
                        val width = if (value.isEmpty()) Dp.Unspecified else value.toFloat().dp
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            ModifierWrapper.Size(
                                width = width,
                                height = wrapper.height,
                            )
                        )
                    },
                    validator = SizeValidator()::validate,
                    label = "Width",
                    modifier = Modifier
                        .padding(end = 8.dp)
                )
                // Mirrors the width field with the roles swapped, keeping wrapper.width and
                // replacing only height. It is last in the row, so it has no end padding.
                BasicEditableTextProperty(
                    value = if (wrapper.height == Dp.Unspecified) "" else wrapper.height.value.toInt()
                        .toString(),
                    onValueChange = { value ->
                        val height = if (value.isEmpty()) Dp.Unspecified else value.toFloat().dp
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            ModifierWrapper.Size(
                                width = wrapper.width,
                                height = height
                            )
                        )
                    },
                    validator = SizeValidator()::validate,
                    label = "Height",
                )
            }
        }
    }
}
