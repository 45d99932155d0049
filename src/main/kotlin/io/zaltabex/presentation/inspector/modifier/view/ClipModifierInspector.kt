/*
 * Shows the editor for a clip modifier on a compose node, nested inside the shared modifier
 * inspector container, which also gets the visibility toggle handler. Shape edits come out of the
 * shape editor, are wrapped in a new Clip and are reported through the node callbacks.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.ShapePropertyEditor

@Composable
fun ClipModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.Clip,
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
        modifier
    ) {
        // The 36 dp start padding indents the shape editor within the container's content.
        Column(
            modifier = Modifier.padding(start = 36.dp)
        ) {
            // Each change builds a new Clip from the updated shape instead of editing wrapper, and
            // is sent with modifierIndex so it targets this modifier's position on the node.
            ShapePropertyEditor(
                wrapper.shapeWrapper,
                { updatedShapeWrapper ->
                    composeNodeCallbacks.onModifierUpdatedAt(
                        node,
                        modifierIndex,
                        ModifierWrapper.Clip(updatedShapeWrapper)
                    )
                }
            )
        }
    }
}
