/*
 * Renders the inspector panel for a wrap-content-size modifier, wrapped in the shared modifier
 * inspector container, with an alignment editor and an unbounded toggle. Each edit builds a copy
 * of the wrapper with one field changed. It then passes that copy, the node and modifierIndex to
 * onModifierUpdatedAt, so the wrapper received here is never mutated in place.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentPropertyEditor
import io.zaltabex.ui.propertyeditor.BooleanPropertyEditor

/**
 * modifierIndex is sent unchanged with every update, so it must match this wrapper's position
 * among the node's modifiers.
 */
@Composable
fun WrapContentSizeModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.WrapContentSize,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier
) {
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex =  modifierIndex,
        composeNodeCallbacks = composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier
    ){
        // The 36dp start padding indents the editors under the container's header.
        Column(
            modifier = Modifier.padding(start = 36.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The callback is remembered with the node, the index, the callbacks and the wrapper
            // as keys, so it is rebuilt whenever any of them changes; a lambda kept from an older
            // wrapper would copy stale fields and undo edits made since.
            AlignmentPropertyEditor(
                initialValue = wrapper.align,
                onAlignmentSelected = remember(composeNodeCallbacks, node, modifierIndex, wrapper) {
                    { alignmentWrapper: AlignmentWrapper ->
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            wrapper.copy(align = alignmentWrapper)
                        )
                    }
                },
                label = "Alignment"
            )
            // A null unbounded is shown as false; after the first toggle the copy carries an
            // explicit value instead of null.
            BooleanPropertyEditor(
                value = wrapper.unbounded ?: false,
                name = "Unbounded",
                onValueChange = remember(composeNodeCallbacks, node, modifierIndex, wrapper) {
                    { boolean: Boolean ->
                        composeNodeCallbacks.onModifierUpdatedAt(
                            node,
                            modifierIndex,
                            wrapper.copy(unbounded = boolean)
                        )}
                },
                modifier = Modifier.padding(start = 8.dp)
            )
        }
    }

}
