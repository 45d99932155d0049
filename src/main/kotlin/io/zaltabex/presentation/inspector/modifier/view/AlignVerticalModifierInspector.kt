/*
 * Shows an editable vertical-alignment modifier of a compose node inside the shared modifier
 * inspector container. The wrapper's current alignment seeds the editor. Picking a new alignment
 * sends a fresh AlignVertical wrapper to onModifierUpdatedAt for the same node and modifierIndex.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentVerticalWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentVerticalPropertyEditor

@Composable
fun AlignVerticalModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.AlignVertical,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The container gets the node, index, callbacks and visibility toggle, and the trailing block
    // is passed as its final lambda argument.
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex = modifierIndex,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        composeNodeCallbacks = composeNodeCallbacks,
        modifier = modifier,
    ) {
        // The 36.dp start padding indents the editor from the container's leading edge.
        Column(modifier = Modifier.padding(start = 36.dp)) {
            // The selection callback is remembered, keyed on callbacks, node and modifierIndex, so
            // recomposition reuses one lambda until one of these changes. The wrapper is left out
            // of the keys because the lambda builds its replacement from the chosen value alone.
            AlignmentVerticalPropertyEditor(
                initialValue = wrapper.align,
                onAlignmentSelected = remember(composeNodeCallbacks, node, modifierIndex) {
                    { it: AlignmentVerticalWrapper ->
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            ModifierWrapper.AlignVertical(it)
                        )
                    }
                }
            )
        }
    }
}
