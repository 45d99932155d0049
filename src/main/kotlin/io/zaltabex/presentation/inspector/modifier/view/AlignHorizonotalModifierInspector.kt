/*
 * Shows the inspector row for a horizontal-alignment modifier on a compose node, putting an
 * alignment editor inside the shared modifier container. Choosing an alignment replaces the
 * modifier at the given index with a new AlignHorizontal wrapper through the node callbacks.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentHorizontalPropertyEditor

@Composable
fun AlignHorizontalModifierInspector(
    node:ComposeNode,
    wrapper: ModifierWrapper.AlignHorizontal,
    modifierIndex:Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked:()->Unit,
    modifier: Modifier = Modifier
){
    // composeNodeCallbacks is passed by position among named arguments, so it must stay in the
    // container's fourth parameter slot.
    ModifierInspectorContainer(
        node = node,
        wrapper = wrapper,
        modifierIndex =modifierIndex,
        composeNodeCallbacks,
        onVisibilityToggleClicked = onVisibilityToggleClicked,
        modifier = modifier
    ){
        Column(
            modifier = Modifier.padding(start = 36.dp)
        ) {

            // Keyed on callbacks, node and index so the lambda is rebuilt when any changes; a
            // stale index would overwrite a different modifier in the node's list.
            val updateAlignHorizontal = remember(composeNodeCallbacks, node, modifierIndex) { { alignmentHorizontalWrapper:AlignmentHorizontalWrapper ->
                composeNodeCallbacks.onModifierUpdatedAt(node, modifierIndex, ModifierWrapper.AlignHorizontal(alignmentHorizontalWrapper))
            }}

            // The editor starts from the wrapper's current alignment.
            AlignmentHorizontalPropertyEditor(
                initialValue = wrapper.align,
                onAlignmentSelected = updateAlignHorizontal
            )

        }

    }
}
