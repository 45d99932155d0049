/*
 * Chooses the inspector UI for one entry in a node's modifier list. A single visibility-toggle
 * lambda is built here and handed to every inspector, together with the same node, wrapper, index
 * and callbacks. Modifier kinds without a dedicated inspector fall back to the generic container
 * with empty content. Edits travel back to the model through composeNodeCallbacks and are
 * addressed by the modifier's position in the list.
 */
package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import io.zaltabex.domain.model.modifier.ModifierWrapper
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNodeCallbacks

/**
 * The inspector of the modifier [wrapper] at [modifierIndex] of [node]: its own inspector where one
 * exists, else the bare header (name, visibility, delete). The eye button flips [ModifierWrapper.visible]
 * and reports the modifier as updated, so the change is saved.
 */
@Composable
fun ModifierInspector(
    node: ComposeNode,
    wrapper: ModifierWrapper,
    modifierIndex: Int,
    composeNodeCallbacks: ComposeNodeCallbacks,
    modifier: Modifier = Modifier,
) {
    // The wrapper's visible state is flipped in place first, and then onModifierUpdatedAt receives
    // that same already-changed wrapper at the same index. The lambda is not remembered, so it is
    // rebuilt on each recomposition.
    val onVisibilityToggleClicked = {
        wrapper.visible.value = !wrapper.visible.value
        composeNodeCallbacks.onModifierUpdatedAt(node, modifierIndex, wrapper)
    }
    // A new ModifierWrapper subtype that needs its own inspector must get a branch here. Otherwise
    // it falls into else and shows only the header, with empty content.
    when (wrapper) {
        is ModifierWrapper.AlignHorizontal -> AlignHorizontalModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.AlignVertical -> AlignVerticalModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.Clip -> ClipModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.FillMaxWidth -> FillMaxWidthModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.Height -> HeightModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.HorizontalScroll -> HorizontalScrollModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.Padding -> PaddingModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.Shadow -> ShadowModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.Size -> SizeModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        is ModifierWrapper.WrapContentSize -> WrapContentSizeModifierInspector(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier)
        else -> ModifierInspectorContainer(node, wrapper, modifierIndex, composeNodeCallbacks, onVisibilityToggleClicked, modifier) {}
    }
}
