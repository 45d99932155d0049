/*
 * Shows the inspector for a horizontal scroll modifier through the shared container alone, passing
 * node, index, callbacks and the visibility toggle straight through.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

@Composable
fun HorizontalScrollModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper.HorizontalScroll,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    onVisibilityToggleClicked: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The empty content lambda means no editing fields are drawn below the container's own
    // controls.
    ModifierInspectorContainer(
        node,
        wrapper,
        modifierIndex,
        composeNodeCallbacks,
        onVisibilityToggleClicked,
        modifier,
    ) {}
}
