/*
 * Shows layout controls for a box node by reading its current BoxTrait; each edit sends
 * onTraitUpdated a copy of that trait with only one field changed.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.runtime.Composable
import io.zaltabex.domain.model.parameter.BoxTrait
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks
import io.zaltabex.presentation.inspector.propertyeditor.view.AlignmentPropertyEditor
import io.zaltabex.ui.InspectorRow

@Composable
fun BoxParamsInspector(
    node: ComposeNode,
    composeNodeCallbacks: ComposeNodeCallbacks
) {
    // The cast throws if the node's trait is not a BoxTrait, so this must only be called for box
    // nodes.
    val params = node.trait.value as BoxTrait

    SectionHeader("LAYOUT")
    InspectorRow("Alignment") {
        AlignmentPropertyEditor(
            params.contentAlignment,
            {
                composeNodeCallbacks.onTraitUpdated(node, params.copy(contentAlignment = it))
            }
        )
    }
    InspectorRow("Propagate constraints", true) {
        // Comparing with true shows a null propagateMinConstraints as switched off.
        InspectorSwitch(
            params.propagateMinConstraints == true,
            {
                composeNodeCallbacks.onTraitUpdated(node, params.copy(propagateMinConstraints = it))
            }
        )
    }
}
